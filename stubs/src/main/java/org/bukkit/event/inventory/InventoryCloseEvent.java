// Stand-in for the Paper API, written for the ZalsaRex plugin; not Paper.
package org.bukkit.event.inventory;

import org.bukkit.entity.HumanEntity;
import org.bukkit.event.Event;
import org.bukkit.inventory.InventoryView;

public class InventoryCloseEvent extends Event {
    private final InventoryView view;

    public InventoryCloseEvent(InventoryView view) {
        this.view = view;
    }

    public HumanEntity getPlayer() {
        return view.getPlayer();
    }
}
