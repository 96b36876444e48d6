// Stand-in for the Paper API, written for the ZalsaRex plugin; not Paper.
package org.bukkit.enchantments;

import org.bukkit.Keyed;
import org.bukkit.NamespacedKey;

public class Enchantment implements Keyed {
    public static final Enchantment UNBREAKING = new Enchantment(NamespacedKey.minecraft("unbreaking"));

    private final NamespacedKey key;

    protected Enchantment(NamespacedKey key) {
        this.key = key;
    }

    @Override
    public NamespacedKey getKey() {
        return key;
    }

    @Override
    public String toString() {
        return key.toString();
    }
}
