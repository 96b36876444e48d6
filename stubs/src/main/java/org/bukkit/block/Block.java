// Stand-in for the Paper API, written for the ZalsaRex plugin; not Paper.
package org.bukkit.block;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.data.BlockData;
import org.bukkit.inventory.ItemStack;

public interface Block {
    Material getType();

    void setType(Material type);

    BlockData getBlockData();

    void setBlockData(BlockData data);

    World getWorld();

    int getX();

    int getY();

    int getZ();

    Location getLocation();

    Block getRelative(int modX, int modY, int modZ);

    Block getRelative(BlockFace face);

    boolean breakNaturally(ItemStack tool);

    BlockState getState();
}
