// Stand-in for the Paper API, written for the ZalsaRex plugin; not Paper.
package org.bukkit.inventory;

import org.bukkit.entity.HumanEntity;

public interface InventoryView {
    Inventory getTopInventory();

    Inventory getBottomInventory();

    HumanEntity getPlayer();

    String getTitle();
}
