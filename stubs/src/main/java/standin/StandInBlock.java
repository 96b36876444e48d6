// Stand-in for the Paper server, written for the ZalsaRex plugin; not Paper.
package standin;

import java.util.Objects;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.block.BlockState;
import org.bukkit.block.TileState;
import org.bukkit.block.data.BlockData;
import org.bukkit.inventory.ItemStack;

/** A position in a world; reads and writes the world's block there. Equal by world and position. */
public class StandInBlock implements Block {
    private final StandInWorld world;
    private final int x;
    private final int y;
    private final int z;

    StandInBlock(StandInWorld world, int x, int y, int z) {
        this.world = world;
        this.x = x;
        this.y = y;
        this.z = z;
    }

    @Override
    public Material getType() {
        return world.getData(x, y, z).getMaterial();
    }

    @Override
    public void setType(Material type) {
        world.setData(x, y, z, StandInBlockData.of(type));
    }

    @Override
    public BlockData getBlockData() {
        return world.getData(x, y, z).clone();
    }

    @Override
    public void setBlockData(BlockData data) {
        world.setData(x, y, z, (StandInBlockData) data);
    }

    @Override
    public StandInWorld getWorld() {
        return world;
    }

    @Override
    public int getX() {
        return x;
    }

    @Override
    public int getY() {
        return y;
    }

    @Override
    public int getZ() {
        return z;
    }

    @Override
    public Location getLocation() {
        return new Location(world, x, y, z);
    }

    @Override
    public Block getRelative(int modX, int modY, int modZ) {
        return new StandInBlock(world, x + modX, y + modY, z + modZ);
    }

    @Override
    public Block getRelative(BlockFace face) {
        return getRelative(face.getModX(), face.getModY(), face.getModZ());
    }

    /** The block turns to air and drops itself as an item where it stood. */
    @Override
    public boolean breakNaturally(ItemStack tool) {
        Material type = getType();
        if (type.isAir()) {
            return false;
        }
        setType(Material.AIR);
        world.dropItemNaturally(getLocation().add(0.5, 0.5, 0.5), new ItemStack(type));
        return true;
    }

    /** A chest is the one block here with contents of its own. */
    @Override
    public BlockState getState() {
        return getType() == Material.CHEST ? new TileState() { } : new BlockState() { };
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof StandInBlock b && b.world == world && b.x == x && b.y == y && b.z == z;
    }

    @Override
    public int hashCode() {
        return Objects.hash(world, x, y, z);
    }

    @Override
    public String toString() {
        return x + " " + y + " " + z + " " + world.getData(x, y, z);
    }
}
