// Stand-in for the Paper API, written for the ZalsaRex plugin; not Paper.
package org.bukkit.event.entity;

import java.util.List;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.inventory.ItemStack;

public class PlayerDeathEvent extends Event {
    private final Player player;
    private final List<ItemStack> drops;
    /**
     * Fixed when built; Bukkit's event can change it with setKeepInventory.
     */
    private final boolean keepInventory;

    public PlayerDeathEvent(Player player, List<ItemStack> drops, boolean keepInventory) {
        this.player = player;
        this.drops = drops;
        this.keepInventory = keepInventory;
    }

    public Player getEntity() {
        return player;
    }

    public List<ItemStack> getDrops() {
        return drops;
    }

    public boolean getKeepInventory() {
        return keepInventory;
    }
}
