/*
 * Checks that area tools leave alone land protected for another player. GriefPrevention and
 * WorldGuard are enabled in beforeLoad, before ZalsaRex loads. Each test marks land for Admin,
 * uses a tool beside it, and counts what changed, column by column. The last test empties
 * GriefPrevention's static instance and registers Guard, so the protection shows only as a
 * cancelled BlockBreakEvent.
 */
package com.zalsarex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sk89q.worldguard.WorldGuard;
import com.sk89q.worldguard.bukkit.WorldGuardPlugin;
import com.sk89q.worldguard.protection.regions.ProtectedRegion;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Map;
import java.util.Set;

import me.ryanhamshire.GriefPrevention.Claim;
import me.ryanhamshire.GriefPrevention.GriefPrevention;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.Test;

import standin.StandInPlayer;

class ProtectionTest extends PluginTestBase {

    private GriefPrevention griefPrevention;

    /** Stands for another protection plugin: it refuses every break in the column x = 401. */
    public static class Guard implements Listener {
        @EventHandler
        public void onBreak(BlockBreakEvent event) {
            if (event.getBlock().getX() == 401) {
                event.setCancelled(true);
            }
        }
    }

    @Override
    protected void beforeLoad() {
        ClassLoader loader = getClass().getClassLoader();
        griefPrevention = new GriefPrevention();
        server.enable(griefPrevention, "GriefPrevention", new File(dataFolder, "gp"), loader, Map.of());
        server.enable(new WorldGuardPlugin(), "WorldGuard", new File(dataFolder, "wg"), loader, Map.of());
    }

    /** The player, holding an upgraded pickaxe and looking down, breaks the middle of a 3x3 stone layer. */
    private void mineLayer(StandInPlayer player, int x, int y, int z) {
        give(player, "pickaxe", 100);
        // Pitch 90 looks straight down from on top of the centre block, so the tool's 3x3 area
        // lies flat in the layer at y.
        player.teleport(new Location(world, x + 0.5, y + 1, z + 0.5, 0, 90));
        fill(x - 1, y, z - 1, x + 1, y, z + 1, Material.STONE);
        player.breakBlock(block(x, y, z));
    }

    private int stone(int x, int y, int z1, int z2) {
        return count(Material.STONE, x, y, z1, x, y, z2);
    }

    @Test
    void claimAndRegionKeepOthersAbilitiesOut() {
        // The claim is column x = 301 and the region is column x = 299, both for z 299 to 301, so
        // the layer around (300, 300) is protected on two opposite sides.
        griefPrevention.getDataStore().addClaim(
            new Claim(admin.getUniqueId(), admin.getName(), world, 301, 299, 301, 301));
        WorldGuard.getInstance().getPlatform().getRegionContainer().addRegion(new ProtectedRegion("zalsarex-test",
            world.getName(), new int[] {299, 0, 299}, new int[] {299, 100, 301}, Set.of(admin.getUniqueId())));

        mineLayer(steve, 300, 63, 300);
        // Steve is neither owner nor member, so only the middle row, centre included, is mined.
        assertEquals(3, stone(299, 63, 299, 301));
        assertEquals(0, stone(300, 63, 299, 301));
        assertEquals(3, stone(301, 63, 299, 301));

        // The same layer three blocks higher; as claim owner and region member, Admin clears all
        // nine.
        mineLayer(admin, 300, 66, 300);
        assertEquals(0, stone(299, 66, 299, 301) + stone(300, 66, 299, 301) + stone(301, 66, 299, 301));
    }

    @Test
    void totemLeavesOthersClaimAlone() throws Exception {
        griefPrevention.getDataStore().addClaim(
            new Claim(admin.getUniqueId(), admin.getName(), world, 500, 490, 502, 510));
        ItemStack totem = give(steve, "totem", 100);
        steve.getInventory().setItemInOffHand(new ItemStack(Material.STONE, 10));
        block(502, 65, 500).setType(Material.GLASS);
        // Yaw 270 faces +x, so the look ray meets the glass at x = 502 and the stone would go
        // against its west face at (501, 65, 500), inside the claim.
        steve.teleport(new Location(world, 497.5, 64, 500.5, 270, 0));
        steve.rightClick(null);
        assertTrue(last(steve).endsWith("You can't build here."));
        assertEquals(Material.AIR, block(501, 65, 500).getType());
        assertEquals(100, charges(totem));

        plugin.getChargeManager().setMode(totem, "replace");
        fill(496, 60, 500, 501, 60, 500, Material.DIRT);
        // Waits out the totem's delay between uses; TotemTest shows that an immediate second use
        // does nothing.
        Thread.sleep(150);
        steve.rightClick(block(498, 60, 500));
        // Only x 496 to 499 lie west of the claim, so four blocks change and cost four charges:
        // 100 - 4 = 96.
        for (int x = 496; x <= 499; x++) {
            assertEquals(Material.STONE, block(x, 60, 500).getType());
        }
        assertEquals(Material.DIRT, block(500, 60, 500).getType());
        assertEquals(Material.DIRT, block(501, 60, 500).getType());
        assertEquals(96, charges(totem));
    }

    @Test
    void unusableProtectionApiFallsBackToBreakEvent() throws Exception {
        // With the field null, instance() returns null; the next test's beforeLoad constructs a
        // new GriefPrevention, which sets it again.
        Field instance = GriefPrevention.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        server.getPluginManager().registerEvents(new Guard(), griefPrevention);

        mineLayer(steve, 400, 63, 400);
        // Guard cancels breaks at x = 401, so that row keeps its three stones while the other two
        // rows clear.
        assertEquals(0, stone(399, 63, 399, 401) + stone(400, 63, 399, 401));
        assertEquals(3, stone(401, 63, 399, 401));
    }
}
