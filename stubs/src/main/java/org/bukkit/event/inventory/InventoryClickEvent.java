// Stand-in for the Paper API, written for the ZalsaRex plugin; not Paper.
package org.bukkit.event.inventory;

import org.bukkit.entity.HumanEntity;
import org.bukkit.event.CancellableEvent;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;

/** A click on a raw slot of a view: the top inventory first, then the player's storage slots. */
public class InventoryClickEvent extends CancellableEvent {
    private final InventoryView view;
    private final int rawSlot;

    public InventoryClickEvent(InventoryView view, int rawSlot) {
        this.view = view;
        this.rawSlot = rawSlot;
    }

    public InventoryView getView() {
        return view;
    }

    public HumanEntity getWhoClicked() {
        return view.getPlayer();
    }

    public int getRawSlot() {
        return rawSlot;
    }

    public ItemStack getCurrentItem() {
        int top = view.getTopInventory().getSize();
        return rawSlot < top ? view.getTopInventory().getItem(rawSlot)
            : view.getBottomInventory().getItem(rawSlot - top);
    }
}
