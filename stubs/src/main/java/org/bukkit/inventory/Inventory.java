// Stand-in for the Paper API, written for the ZalsaRex plugin; not Paper.
package org.bukkit.inventory;

import java.util.HashMap;
import org.bukkit.Material;

public interface Inventory {
    int getSize();

    ItemStack getItem(int index);

    void setItem(int index, ItemStack item);

    /** The live stacks, slot by slot, with null for an empty slot. */
    ItemStack[] getContents();

    boolean contains(Material material, int amount);

    HashMap<Integer, ItemStack> addItem(ItemStack... items);
}
