// Stand-in for the Paper API, written for the ZalsaRex plugin; not Paper.
package org.bukkit.entity;

import org.bukkit.Location;
import org.bukkit.inventory.ItemStack;

/** A dropped item lying in the world. */
public interface Item {
    ItemStack getItemStack();

    Location getLocation();
}
