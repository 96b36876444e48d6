// Stand-in for the Paper server, written for the ZalsaRex plugin; not Paper.
package standin;

import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;

/** What a player has open: a top inventory above the player's own. */
public record StandInView(StandInInventory getTopInventory, StandInPlayer getPlayer) implements InventoryView {
    @Override
    public Inventory getBottomInventory() {
        return getPlayer.getInventory();
    }

    @Override
    public String getTitle() {
        return getTopInventory.getTitle();
    }
}
