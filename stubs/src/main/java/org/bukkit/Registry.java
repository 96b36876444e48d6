// Stand-in for the Paper API, written for the ZalsaRex plugin; not Paper.
package org.bukkit;

import java.util.Map;
import org.bukkit.enchantments.Enchantment;

public interface Registry<T extends Keyed> {
    Registry<Enchantment> ENCHANTMENT = Map.of(Enchantment.UNBREAKING.getKey(), Enchantment.UNBREAKING)::get;

    T get(NamespacedKey key);
}
