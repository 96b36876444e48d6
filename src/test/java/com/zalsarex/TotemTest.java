/*
 * Exercises the totem in its two modes. In reach placement it puts the off-hand block against the
 * face the player looks at. In replace mode it swaps nearby blocks of the clicked kind for the
 * off-hand block. Results are read from the world, from Steve's inventory and last chat line, and
 * from the totem's charge count. The tests sleep 150 ms between uses, since a use made right after
 * another does nothing.
 */
package com.zalsarex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.Test;

class TotemTest extends PluginTestBase {

    private int held(Material type) {
        int n = 0;
        // getContents includes the off hand here, as the later count of 9 held stone shows.
        for (ItemStack item : steve.getInventory().getContents()) {
            n += item != null && item.getType() == type ? item.getAmount() : 0;
        }
        return n;
    }

    /** A totem with the charges, switched to replace mode in the GUI, and stone in the off hand. */
    private ItemStack replaceTotem(int charges, int stone) {
        ItemStack totem = give(steve, "totem", charges);
        server.dispatch(steve, "rt");
        // Slot 4 of the menu that /rt opens sets replace mode; ProtectionTest sets the same mode
        // through the charge manager instead.
        steve.clickSlot(4);
        steve.closeInventory();
        steve.getInventory().setItemInOffHand(new ItemStack(Material.STONE, stone));
        return totem;
    }

    @Test
    void reachPlacesOffHandBlockAgainstTheFaceLookedAt() throws Exception {
        ItemStack totem = give(steve, "totem", 100);
        steve.getInventory().setItemInOffHand(new ItemStack(Material.STONE, 10));
        block(0, 65, -8).setType(Material.GLASS);
        // Yaw 180 faces -z, and the glass face at z = -7 is 7.5 blocks from the eye, within reach,
        // so stone goes at (0, 65, -7).
        steve.teleport(new Location(world, 0.5, 64, 0.5, 180, 0));

        steve.rightClick(null);
        assertEquals(Material.STONE, block(0, 65, -7).getType());
        assertEquals(9, steve.getInventory().getItemInOffHand().getAmount());
        assertEquals(99, charges(totem));

        // The immediate second use is ignored; after the pause, stone goes against the new block,
        // at z = -6.
        steve.rightClick(null);
        assertEquals(Material.AIR, block(0, 65, -6).getType());
        Thread.sleep(150);
        steve.rightClick(null);
        assertEquals(Material.STONE, block(0, 65, -6).getType());
        assertEquals(8, steve.getInventory().getItemInOffHand().getAmount());
        assertEquals(98, charges(totem));

        block(0, 65, 14).setType(Material.GLASS);
        steve.teleport(new Location(world, 0.5, 64, 0.5, 0, 0));
        Thread.sleep(150);
        // At yaw 0 the glass at z = 14 is 13.5 blocks away, out of reach, so no stone or charge is
        // spent.
        steve.rightClick(null);
        assertTrue(last(steve).endsWith("No block in range."));
        assertEquals(8, steve.getInventory().getItemInOffHand().getAmount());
        assertEquals(98, charges(totem));
    }

    @Test
    void replaceSwapsNearbySameBlocksLimitedByBlocksAndCharges() throws Exception {
        ItemStack totem = replaceTotem(4, 3);
        fill(20, 64, 20, 22, 64, 20, Material.DIRT);
        block(20, 65, 20).setType(Material.DIRT);
        block(20, 64, 23).setType(Material.DIRT);
        // Five dirt blocks lie in the counted cube, three in a row plus one above and one at z =
        // 23; the one at x = 16 lies outside the cube and stays dirt.
        block(16, 64, 20).setType(Material.DIRT);

        steve.rightClick(block(20, 64, 20));
        // With three stones on hand, three of the five dirt blocks are swapped; the dirt goes to
        // the inventory and each swap costs a charge, so 4 - 3 = 1.
        assertEquals(3, count(Material.STONE, 17, 23));
        assertEquals(2, count(Material.DIRT, 17, 23));
        assertEquals(Material.DIRT, block(16, 64, 20).getType());
        assertEquals(0, held(Material.STONE));
        assertEquals(3, held(Material.DIRT));
        assertEquals(1, charges(totem));

        steve.getInventory().setItemInOffHand(new ItemStack(Material.STONE, 10));
        fill(40, 64, 40, 42, 64, 40, Material.DIRT);
        Thread.sleep(150);
        steve.rightClick(block(40, 64, 40));
        // Now the charges limit it to one swap, so stone 10 - 1 = 9, dirt 3 + 1 = 4, and charges
        // reach 0.
        assertEquals(1, count(Material.STONE, 37, 43));
        assertEquals(9, held(Material.STONE));
        assertEquals(4, held(Material.DIRT));
        assertEquals(0, charges(totem));
    }

    @Test
    void replaceLeavesUnbreakableAndContainerBlocks() throws Exception {
        ItemStack totem = replaceTotem(100, 10);
        fill(20, 64, 20, 22, 64, 20, Material.BEDROCK);
        block(40, 64, 40).setType(Material.CHEST);

        steve.rightClick(block(20, 64, 20));
        assertTrue(last(steve).endsWith("This block can't be replaced."));
        assertEquals(3, count(Material.BEDROCK, 17, 23));
        Thread.sleep(150);
        steve.rightClick(block(40, 64, 40));
        // The chest stays too; no item is gained, no off-hand stone is spent and no charge is
        // used.
        assertEquals(Material.CHEST, block(40, 64, 40).getType());
        assertEquals(0, held(Material.BEDROCK) + held(Material.CHEST));
        assertEquals(10, steve.getInventory().getItemInOffHand().getAmount());
        assertEquals(100, charges(totem));
    }

    /** Blocks of a type in the cube from (from, 61, from) to (to, 67, to). */
    private int count(Material type, int from, int to) {
        // For example, count(STONE, 17, 23) checks x and z from 17 to 23 and y from 61 to 67.
        return count(type, from, 61, from, to, 67, to);
    }
}
