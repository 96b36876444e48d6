/*
 * Exercises each upgraded tool's block ability end to end: a player holding a tool from give
 * breaks or right-clicks blocks in a world built with fill and layer, and each test asserts which
 * blocks changed and how many charges were spent. In every case here one charge is spent per block
 * the ability changes, so expected counts are 100 minus the affected blocks. Some steps edit
 * config.yml through config. A few abilities finish over later ticks, so server.tick runs before
 * those results are checked.
 */
package com.zalsarex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;


import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.block.data.Ageable;
import org.bukkit.block.data.BlockData;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.Test;

import standin.StandInPlayer;

class AbilityTest extends PluginTestBase {

    /**
     * Pitch 90 looks straight down, so a break aims the area at the horizontal layer of the broken
     * block.
     */
    private static final float DOWN = 90;

    /**
     * Only the view changes between calls: the player is always put at (0.5, 64, 0.5); yaw 0 faces
     * +z and yaw 180 faces -z.
     */
    private void look(StandInPlayer player, float yaw, float pitch) {
        player.teleport(new Location(world, 0.5, 64, 0.5, yaw, pitch));
    }

    /** Changes config.yml, then reloads it. */
    private void config(String from, String to) throws Exception {
        // A later call in the same test must name the text as earlier calls left it, for example
        // "same-block-only: true" after the first switch.
        editConfig(from, to);
        server.dispatch(server.getConsoleSender(), "rt reload");
    }

    /** Oak logs and leaves left in the 3x3 columns around (x, z = x), from y 64 up to top. */
    private int oakLeft(int x, int top) {
        return count(Material.OAK_LOG, x - 1, 64, x - 1, x + 1, top, x + 1)
            + count(Material.OAK_LEAVES, x - 1, 64, x - 1, x + 1, top, x + 1);
    }

    /** A horizontal square of the given radius around (x, y, z). */
    private void layer(int x, int y, int z, int radius, Material type) {
        // Radius 1 covers 3x3 = 9 blocks and radius 2 covers 5x5 = 25, the counts the tests assert
        // against.
        fill(x - radius, y, z - radius, x + radius, y, z + radius, type);
    }

    /**
     * Counts the same square that layer fills, so a full radius-1 layer gives 9.
     */
    private int layerCount(int x, int y, int z, int radius, Material type) {
        return count(type, x - radius, y, z - radius, x + radius, y, z + radius);
    }

    private void crop(int x, int y, int z, Material type, int age) {
        Block block = block(x, y, z);
        block.setType(type);
        // The cast assumes type is an ageable crop such as wheat or beetroots, and the changed
        // data only takes effect once written back with setBlockData.
        BlockData data = block.getBlockData();
        ((Ageable) data).setAge(age);
        block.setBlockData(data);
    }

    private int age(int x, int y, int z) {
        // Lets the harvest test tell an untouched crop, which keeps its old age, from a replanted
        // one at age 0.
        return ((Ageable) block(x, y, z).getBlockData()).getAge();
    }

    @Test
    void pickaxeAreaFollowsLookDirection() {
        // Looking down, breaking the middle of a 3x3x3 stone cube clears only its middle layer
        // y=61: 9 air, the other 18 stones stay, and 100 - 9 = 91 charges remain.
        ItemStack pick = give(steve, "pickaxe", 100);
        fill(10, 60, 10, 12, 62, 12, Material.STONE);
        look(steve, 0, DOWN);
        assertTrue(steve.breakBlock(block(11, 61, 11)));
        assertEquals(9, count(Material.AIR, 10, 61, 10, 12, 61, 12));
        assertEquals(18, count(Material.STONE, 10, 60, 10, 12, 62, 12));
        assertEquals(91, charges(pick));

        // Looking level toward -z, the area becomes the vertical 3x3 plane at z=21 (x 20..22, y
        // 60..62), another 9 charges: 91 - 9 = 82.
        fill(20, 60, 20, 22, 62, 22, Material.STONE);
        look(steve, 180, 0);
        steve.breakBlock(block(21, 61, 21));
        assertEquals(9, count(Material.AIR, 20, 60, 21, 22, 62, 21));
        assertEquals(18, count(Material.STONE, 20, 60, 20, 22, 62, 22));
        assertEquals(82, charges(pick));
    }

    @Test
    void pickaxeBlacklistWhitelistAndSameBlockFromConfig() throws Exception {
        ItemStack pick = give(steve, "pickaxe", 1000);
        look(steve, 0, DOWN);
        layer(30, 61, 30, 1, Material.STONE);
        block(29, 61, 29).setType(Material.OBSIDIAN);
        block(31, 61, 31).setType(Material.DIRT);
        // With default config the obsidian corner survives while the other 8 blocks, the dirt
        // corner included, become air.
        steve.breakBlock(block(30, 61, 30));
        assertEquals(Material.OBSIDIAN, block(29, 61, 29).getType());
        assertEquals(8, layerCount(30, 61, 30, 1, Material.AIR));

        layer(40, 61, 40, 1, Material.STONE);
        block(40, 61, 40).setType(Material.BEDROCK);
        // When the broken block is bedrock, none of the 8 stones around it are taken.
        steve.breakBlock(block(40, 61, 40));
        assertEquals(8, layerCount(40, 61, 40, 1, Material.STONE));

        // With same-block-only on, the dirt corner that differs from the broken stone stays and
        // the 8 stones go.
        config("same-block-only: false", "same-block-only: true");
        layer(50, 61, 50, 1, Material.STONE);
        block(51, 61, 51).setType(Material.DIRT);
        steve.breakBlock(block(50, 61, 50));
        assertEquals(Material.DIRT, block(51, 61, 51).getType());
        assertEquals(8, layerCount(50, 61, 50, 1, Material.AIR));

        // same-block-only is switched back first so the whitelist checks below are not mixed with
        // it.
        config("same-block-only: true", "same-block-only: false");
        config("whitelist: []", "whitelist: [STONE]");
        layer(60, 61, 60, 1, Material.STONE);
        block(61, 61, 61).setType(Material.DIRT);
        // With whitelist [STONE] the dirt corner is left even though same-block-only is off.
        steve.breakBlock(block(60, 61, 60));
        assertEquals(Material.DIRT, block(61, 61, 61).getType());
        layer(70, 61, 70, 1, Material.STONE);
        block(70, 61, 70).setType(Material.DIRT);
        // Breaking a dirt block that is not whitelisted triggers no area at all: the 8 stones stay
        // and the charge count is unchanged.
        int before = charges(pick);
        steve.breakBlock(block(70, 61, 70));
        assertEquals(8, layerCount(70, 61, 70, 1, Material.STONE));
        assertEquals(before, charges(pick));
    }

    @Test
    void pickaxeStopsAtChargeCap() {
        // Six charges against a 9-block area: breaking stops when the charges run out, leaving 3
        // stones and 0 charges.
        ItemStack pick = give(steve, "pickaxe", 6);
        look(steve, 0, DOWN);
        layer(80, 61, 80, 1, Material.STONE);
        steve.breakBlock(block(80, 61, 80));
        assertEquals(0, charges(pick));
        assertEquals(6, layerCount(80, 61, 80, 1, Material.AIR), "6 charges pay for 6 blocks");
    }

    @Test
    void largeAreaBreaksOverSeveralTicks() throws Exception {
        // size: 5 makes a 25-block layer that is not all broken in the tick of the break; five
        // more ticks finish it, costing 100 - 25 = 75.
        config("size: 3", "size: 5");
        ItemStack pick = give(steve, "pickaxe", 100);
        look(steve, 0, DOWN);
        layer(90, 61, 90, 2, Material.STONE);
        steve.breakBlock(block(90, 61, 90));
        int left = layerCount(90, 61, 90, 2, Material.STONE);
        assertTrue(left > 0 && left < 25, "only part broken at once: " + left);
        server.tick(5);
        assertEquals(25, layerCount(90, 61, 90, 2, Material.AIR));
        assertEquals(75, charges(pick));
    }

    @Test
    void veinMiningFollowsOnlyTheSameOre() {
        ItemStack pick = give(steve, "pickaxe", 100);
        // Vein mode follows touching blocks of the same type: the iron at (102, 62, 101) touches
        // (101, 61, 100) only at a corner and is still taken.
        plugin.getChargeManager().setMode(pick, "vein");
        look(steve, 0, DOWN);
        fill(98, 59, 99, 103, 63, 102, Material.STONE);
        int[][] iron = {{100, 61, 100}, {101, 61, 100}, {102, 62, 101}, {100, 60, 100}};
        for (int[] p : iron) {
            block(p[0], p[1], p[2]).setType(Material.IRON_ORE);
        }
        // Deepslate iron ore counts as a different block, so it ends the vein, and the iron at
        // x=98 behind it is never reached.
        block(99, 61, 100).setType(Material.DEEPSLATE_IRON_ORE);
        block(98, 61, 100).setType(Material.IRON_ORE);

        steve.breakBlock(block(100, 61, 100));
        for (int[] p : iron) {
            assertEquals(Material.AIR, block(p[0], p[1], p[2]).getType());
        }
        assertEquals(Material.DEEPSLATE_IRON_ORE, block(99, 61, 100).getType());
        assertEquals(Material.IRON_ORE, block(98, 61, 100).getType());
        assertEquals(Material.STONE, block(100, 61, 101).getType());
        // Four iron ores broken: 100 - 4 = 96.
        assertEquals(96, charges(pick));
    }

    @Test
    void timberFellsTreeAndReplants() {
        // An oak trunk of 4 logs (y 64..67) with leaves on the four sides of its top and one above
        // it, plus a leaf at x=118 that touches only another leaf.
        ItemStack axe = give(steve, "axe", 100);
        block(120, 63, 120).setType(Material.DIRT);
        fill(120, 64, 120, 120, 67, 120, Material.OAK_LOG);
        fill(119, 67, 120, 121, 67, 120, Material.OAK_LEAVES);
        fill(120, 67, 119, 120, 67, 121, Material.OAK_LEAVES);
        // The row fill of leaves covered the trunk's top, so the log is put back.
        block(120, 67, 120).setType(Material.OAK_LOG);
        block(120, 68, 120).setType(Material.OAK_LEAVES);
        block(118, 67, 120).setType(Material.OAK_LEAVES);

        // 4 logs and 5 leaves fall (100 - 9 = 91), the leaf at x=118 stays, and the sapling
        // appears one tick after the break rather than at once.
        assertTrue(steve.breakBlock(block(120, 64, 120)));
        assertEquals(Material.AIR, block(120, 64, 120).getType());
        assertEquals(0, oakLeft(120, 68));
        assertEquals(Material.OAK_LEAVES, block(118, 67, 120).getType());
        assertEquals(91, charges(axe));
        server.tick(1);
        assertEquals(Material.OAK_SAPLING, block(120, 64, 120).getType());

        fill(130, 63, 130, 131, 63, 131, Material.GRASS_BLOCK);
        // A 2x2 dark oak trunk three high: 12 logs cost 91 - 12 = 79, and the next tick puts a
        // sapling on each of the 4 grass blocks.
        fill(130, 64, 130, 131, 66, 131, Material.DARK_OAK_LOG);
        steve.breakBlock(block(130, 64, 130));
        assertEquals(0, count(Material.DARK_OAK_LOG, 130, 64, 130, 131, 66, 131));
        server.tick(1);
        assertEquals(4, count(Material.DARK_OAK_SAPLING, 130, 64, 130, 131, 64, 131));
        assertEquals(79, charges(axe));
    }

    @Test
    void timberOverFifteenBlocksBreaksOverTicksThenReplants() {
        ItemStack axe = give(steve, "axe", 100);
        block(220, 63, 220).setType(Material.DIRT);
        // The leaf fill covers 3x2x3 = 18 blocks, and the trunk fill then replaces the 2 in its
        // column, leaving 16 leaves and 7 logs.
        fill(219, 69, 219, 221, 70, 221, Material.OAK_LEAVES);
        fill(220, 64, 220, 220, 70, 220, Material.OAK_LOG);
        // All 23 charges are taken at the break, before the blocks disappear in batches over the
        // following ticks.
        steve.breakBlock(block(220, 64, 220));
        assertEquals(77, charges(axe), "7 logs and 16 leaves");
        server.tick(1);
        assertTrue(oakLeft(220, 70) > 0, "the first tick breaks one batch only");
        server.tick(2);
        assertEquals(0, oakLeft(220, 70));
        assertEquals(Material.AIR, block(220, 64, 220).getType());
        // The sapling comes one tick after the last batch.
        server.tick(1);
        assertEquals(Material.OAK_SAPLING, block(220, 64, 220).getType());
    }

    @Test
    void excavateTakesOnlyShovelBlocks() {
        // Excavate takes only the shovel blocks in the 3x3 layer: 6 dirt and the sand become air,
        // the 2 stone corners stay, costing 7.
        ItemStack shovel = give(steve, "shovel", 100);
        look(steve, 0, DOWN);
        layer(140, 63, 140, 1, Material.DIRT);
        block(139, 63, 141).setType(Material.SAND);
        block(141, 63, 141).setType(Material.STONE);
        block(139, 63, 139).setType(Material.STONE);
        steve.breakBlock(block(140, 63, 140));
        assertEquals(7, layerCount(140, 63, 140, 1, Material.AIR));
        assertEquals(2, layerCount(140, 63, 140, 1, Material.STONE));
        assertEquals(93, charges(shovel));

        layer(150, 63, 150, 1, Material.DIRT);
        // Breaking stone, a block the shovel does not take, leaves the 8 dirt around it and spends
        // nothing.
        block(150, 63, 150).setType(Material.STONE);
        assertTrue(steve.breakBlock(block(150, 63, 150)));
        assertEquals(8, layerCount(150, 63, 150, 1, Material.DIRT));
        assertEquals(93, charges(shovel));
    }

    @Test
    void flattenLevelsToOneBelowTheFeet() {
        ItemStack shovel = give(steve, "shovel", 100);
        plugin.getChargeManager().setMode(shovel, "flatten");
        // Feet at y=64 keep the level at y=63; the 3x3 around the broken block at (162, 64, 160)
        // spans x 161..163 and z 159..161.
        steve.teleport(new Location(world, 160.5, 64, 160.5, 0, 30));
        layer(162, 63, 160, 1, Material.DIRT);
        block(161, 63, 161).setType(Material.AIR);
        block(161, 62, 161).setType(Material.STONE);
        block(163, 63, 159).setType(Material.AIR);
        block(162, 64, 160).setType(Material.DIRT);
        block(161, 65, 159).setType(Material.SAND);
        block(163, 64, 161).setType(Material.STONE);

        // Dirt and sand above the level are removed and dropped as 2 items, the stone at (163, 64,
        // 161) stays, the gap at (161, 63, 161) with stone under it becomes dirt while the gap at
        // (163, 63, 159) stays, and the three changed blocks cost 3.
        assertFalse(steve.breakBlock(block(162, 64, 160)));
        assertEquals(Material.AIR, block(162, 64, 160).getType());
        assertEquals(Material.AIR, block(161, 65, 159).getType());
        assertEquals(Material.STONE, block(163, 64, 161).getType());
        assertEquals(Material.DIRT, block(161, 63, 161).getType());
        assertEquals(Material.AIR, block(163, 63, 159).getType());
        assertEquals(2, world.getItems().size());
        assertEquals(97, charges(shovel));
    }

    @Test
    void harvestTakesMatureCropsAndReplants() {
        ItemStack hoe = give(steve, "hoe", 100);
        // Beetroots are mature at age 3 and wheat at 7; the carrots at age 6 are not, and the
        // wheat at x=173 lies 3 blocks from the broken one.
        crop(170, 64, 170, Material.WHEAT, 7);
        crop(172, 64, 172, Material.BEETROOTS, 3);
        crop(168, 64, 168, Material.CARROTS, 6);
        crop(173, 64, 170, Material.WHEAT, 7);

        // Only the two mature crops within 2 blocks are taken, giving 2 drops and costing 2; their
        // replants at age 0 appear one tick later.
        assertFalse(steve.breakBlock(block(170, 64, 170)));
        assertEquals(Material.AIR, block(170, 64, 170).getType());
        assertEquals(Material.AIR, block(172, 64, 172).getType());
        assertEquals(6, age(168, 64, 168));
        assertEquals(7, age(173, 64, 170));
        assertEquals(2, world.getItems().size());
        assertEquals(98, charges(hoe));
        server.tick(1);
        assertEquals(Material.WHEAT, block(170, 64, 170).getType());
        assertEquals(0, age(170, 64, 170));
        assertEquals(Material.BEETROOTS, block(172, 64, 172).getType());
        assertEquals(0, age(172, 64, 172));
    }

    @Test
    void tillTurnsUncoveredSoilToFarmland() {
        ItemStack hoe = give(steve, "hoe", 100);
        plugin.getChargeManager().setMode(hoe, "till");
        // A 5x5 soil layer with one grass block and one dirt block covered by stone.
        layer(180, 63, 180, 2, Material.DIRT);
        block(181, 63, 180).setType(Material.GRASS_BLOCK);
        block(179, 64, 180).setType(Material.STONE);
        // Right-clicking turns the 24 uncovered blocks, grass included, to farmland for 24
        // charges; the covered dirt stays dirt.
        assertTrue(steve.rightClick(block(180, 63, 180)).isCancelled());
        assertEquals(24, layerCount(180, 63, 180, 2, Material.FARMLAND));
        assertEquals(Material.DIRT, block(179, 63, 180).getType());
        assertEquals(76, charges(hoe));

        layer(190, 63, 190, 2, Material.DIRT);
        // Breaking dirt in till mode tills the full 5x5 as well: 25 more charges, 76 - 25 = 51.
        assertFalse(steve.breakBlock(block(190, 63, 190)));
        assertEquals(25, layerCount(190, 63, 190, 2, Material.FARMLAND));
        assertEquals(51, charges(hoe));
    }

    @Test
    void noChargesOrNoPermissionMeansPlainBreak() {
        // With 0 charges the break stays a plain one, the 8 stones remain, and the player gets the
        // prefixed no-charges message.
        ItemStack empty = give(steve, "pickaxe", 0);
        look(steve, 0, DOWN);
        layer(200, 61, 200, 1, Material.STONE);
        assertTrue(steve.breakBlock(block(200, 61, 200)));
        assertEquals(8, layerCount(200, 61, 200, 1, Material.STONE));
        assertTrue(steve.getMessages().contains(
            plugin.getConfigManager().getPrefix() + plugin.getConfigManager().getMessage("no-charges")));
        assertEquals(0, charges(empty));

        ItemStack pick = give(admin, "pickaxe", 100);
        // Without zalsarex.use the ability is skipped and nothing is charged.
        admin.setPermission("zalsarex.use", false);
        look(admin, 0, DOWN);
        layer(210, 61, 210, 1, Material.STONE);
        assertTrue(admin.breakBlock(block(210, 61, 210)));
        assertEquals(8, layerCount(210, 61, 210, 1, Material.STONE));
        assertEquals(100, charges(pick));
    }
}
