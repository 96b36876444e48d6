// Stand-in for the Paper server, written for the ZalsaRex plugin; not Paper.
package standin;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.entity.Item;
import org.bukkit.inventory.ItemStack;

/** Blocks kept by position (air where nothing was set) and the items lying on the ground. */
public class StandInWorld implements World {
    private final String name;
    private final Map<List<Integer>, StandInBlockData> blocks = new HashMap<>();
    private final List<Item> items = new ArrayList<>();
    private boolean keepInventory;

    public StandInWorld(String name) {
        this.name = name;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public Block getBlockAt(int x, int y, int z) {
        return new StandInBlock(this, x, y, z);
    }

    StandInBlockData getData(int x, int y, int z) {
        return blocks.getOrDefault(List.of(x, y, z), StandInBlockData.of(Material.AIR));
    }

    void setData(int x, int y, int z, StandInBlockData data) {
        blocks.put(List.of(x, y, z), data.clone());
    }

    @Override
    public Item dropItemNaturally(Location location, ItemStack item) {
        // The item stays exactly at the given location, whereas Bukkit's dropItemNaturally moves
        // it by a small random offset.
        Location where = location.clone();
        ItemStack stack = item.clone();
        Item dropped = new Item() {
            @Override
            public ItemStack getItemStack() {
                return stack;
            }

            @Override
            public Location getLocation() {
                return where;
            }
        };
        items.add(dropped);
        return dropped;
    }

    public List<Item> getItems() {
        return items;
    }

    public boolean isKeepInventory() {
        return keepInventory;
    }

    public void setKeepInventory(boolean keepInventory) {
        this.keepInventory = keepInventory;
    }
}
