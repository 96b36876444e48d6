// Stand-in for the Paper API, written for the ZalsaRex plugin; not Paper.
package org.bukkit.event.player;

import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.event.CancellableEvent;
import org.bukkit.event.block.Action;

/**
 * Cancelling only sets a flag; Bukkit's denies block and item use.
 */
public class PlayerInteractEvent extends CancellableEvent {
    private final Player player;
    private final Action action;
    private final Block clickedBlock;

    public PlayerInteractEvent(Player player, Action action, Block clickedBlock) {
        this.player = player;
        this.action = action;
        this.clickedBlock = clickedBlock;
    }

    public Player getPlayer() {
        return player;
    }

    public Action getAction() {
        return action;
    }

    public Block getClickedBlock() {
        return clickedBlock;
    }
}
