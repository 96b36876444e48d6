// Stand-in for the Paper API, written for the ZalsaRex plugin; not Paper.
package org.bukkit.persistence;

import java.util.Set;
import org.bukkit.NamespacedKey;

public interface PersistentDataContainer {
    <P, C> boolean has(NamespacedKey key, PersistentDataType<P, C> type);

    <P, C> C get(NamespacedKey key, PersistentDataType<P, C> type);

    <P, C> void set(NamespacedKey key, PersistentDataType<P, C> type, C value);

    Set<NamespacedKey> getKeys();
}
