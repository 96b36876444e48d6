// Stand-in for the Paper API, written for the ZalsaRex plugin; not Paper.
package org.bukkit.event.player;

import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.entity.Player;
import org.bukkit.event.CancellableEvent;
import org.bukkit.event.block.Action;
import org.bukkit.inventory.ItemStack;

public class PlayerInteractEvent extends CancellableEvent {
    private final Player player;
    private final Action action;
    private final ItemStack item;
    private final Block clickedBlock;
    private final BlockFace clickedFace;

    public PlayerInteractEvent(Player player, Action action, ItemStack item, Block clickedBlock, BlockFace clickedFace) {
        this.player = player;
        this.action = action;
        this.item = item;
        this.clickedBlock = clickedBlock;
        this.clickedFace = clickedFace;
    }

    public Player getPlayer() {
        return player;
    }

    public Action getAction() {
        return action;
    }

    public ItemStack getItem() {
        return item;
    }

    public Block getClickedBlock() {
        return clickedBlock;
    }

    public BlockFace getBlockFace() {
        return clickedFace;
    }
}
