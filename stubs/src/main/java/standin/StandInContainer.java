// Stand-in for the Paper server, written for the ZalsaRex plugin; not Paper.
package standin;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import org.bukkit.NamespacedKey;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.persistence.PersistentDataType;

/** Persistent data: values by key, each read back only as the type it was stored as. */
public class StandInContainer implements PersistentDataContainer {
    private final Map<NamespacedKey, Object> values = new LinkedHashMap<>();

    @Override
    public <P, C> boolean has(NamespacedKey key, PersistentDataType<P, C> type) {
        return type.getPrimitiveType().isInstance(values.get(key));
    }

    @Override
    public <P, C> C get(NamespacedKey key, PersistentDataType<P, C> type) {
        return has(key, type) ? type.getComplexType().cast(values.get(key)) : null;
    }

    @Override
    public <P, C> void set(NamespacedKey key, PersistentDataType<P, C> type, C value) {
        // The value is stored as given, without conversion to its primitive form or a null check,
        // so has and get only find it when the primitive and complex classes match; Paper converts
        // through the type and rejects null.
        values.put(key, value);
    }

    @Override
    public Set<NamespacedKey> getKeys() {
        return values.keySet();
    }

    StandInContainer copy() {
        StandInContainer copy = new StandInContainer();
        copy.values.putAll(values);
        return copy;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof StandInContainer c && c.values.equals(values);
    }

    @Override
    public int hashCode() {
        return values.hashCode();
    }

    @Override
    public String toString() {
        return values.toString();
    }
}
