/*
 * Tests the Rechargeable Tools menu opened by rt: slot 11 upgrades the held item by spending
 * materials, a tier-item slot adds charges, slot 0 switches abilities on and off, and slot 4
 * changes the mode. Each test clicks slots and then checks the inventory, the tool's lore and
 * charges, and the last message. Clicks act only in the menu the plugin opened, not in another
 * inventory with the same title.
 */
package com.zalsarex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.util.List;

import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.Test;

import standin.StandInPlayer;

class GuiTest extends PluginTestBase {

    private Inventory gui(StandInPlayer player) {
        return player.getOpenInventory().getTopInventory();
    }

    /**
     * Overloads the inherited block count with one that sums stack sizes of a material across the
     * player's inventory.
     */
    private int count(StandInPlayer player, Material material) {
        int count = 0;
        for (ItemStack item : player.getInventory().getContents()) {
            if (item != null && item.getType() == material) {
                count += item.getAmount();
            }
        }
        return count;
    }

    /**
     * Lore with colors stripped, so lines compare as plain text like "Status: Active".
     */
    private List<String> lore(ItemStack tool) {
        return tool.getItemMeta().getLore().stream().map(ChatColor::stripColor).toList();
    }

    @Test
    void upgradeButtonSpendsMaterialOnHeldItem() {
        // A diamond pickaxe and 3 netherite ingots make the upgrade button lime; one click spends
        // 1 ingot and turns the held pickaxe into an upgraded one with 3000 charges.
        steve.getInventory().setItemInMainHand(new ItemStack(Material.DIAMOND_PICKAXE));
        steve.getInventory().addItem(new ItemStack(Material.NETHERITE_INGOT, 3));
        server.dispatch(steve, "rt");
        assertEquals(Material.LIME_CONCRETE, gui(steve).getItem(11).getType());
        assertTrue(steve.clickSlot(11));
        ItemStack tool = steve.getInventory().getItemInMainHand();
        assertEquals(2, count(steve, Material.NETHERITE_INGOT));
        assertEquals("pickaxe", plugin.getChargeManager().getToolType(tool));
        assertEquals(3000, charges(tool));
        assertTrue(lore(tool).contains("Status: Active"));
        assertTrue(last(steve).endsWith(String.format("Tool upgraded! You have %,d charges.", 3000)));

        // A totem upgrade needs 2 diamond blocks; with only 1 the button is red, the click just
        // states the cost and nothing is spent.
        admin.getInventory().setItemInMainHand(new ItemStack(Material.TOTEM_OF_UNDYING));
        admin.getInventory().addItem(new ItemStack(Material.DIAMOND_BLOCK, 1));
        server.dispatch(admin, "rt");
        assertEquals(Material.RED_CONCRETE, gui(admin).getItem(11).getType());
        admin.clickSlot(11);
        assertTrue(last(admin).endsWith("You need 2x diamond block to upgrade!"));
        assertEquals(1, count(admin, Material.DIAMOND_BLOCK));
        assertEquals(Material.TOTEM_OF_UNDYING, admin.getInventory().getItemInMainHand().getType());

        // Clicking again in the same open menu works once the second block is in the inventory,
        // turning the totem into a player head with 1000 charges.
        admin.getInventory().addItem(new ItemStack(Material.DIAMOND_BLOCK, 1));
        admin.clickSlot(11);
        ItemStack totem = admin.getInventory().getItemInMainHand();
        assertEquals(Material.PLAYER_HEAD, totem.getType());
        assertEquals("totem", plugin.getChargeManager().getToolType(totem));
        assertEquals(1000, charges(totem));
        assertTrue(lore(totem).contains("Status: Active"));
        assertEquals(0, count(admin, Material.DIAMOND_BLOCK));
    }

    @Test
    void rechargeButtonSpendsOneTierItemUpToMaximum() {
        // The emerald tier adds 1000: 23600 becomes 24600, the next emerald is cut to 400 to reach
        // 25000, and at the maximum a click is refused without taking the emerald.
        ItemStack tool = give(steve, "pickaxe", 23600);
        steve.getInventory().addItem(new ItemStack(Material.EMERALD, 3));
        server.dispatch(steve, "rt");
        int slot = 0;
        // The emerald button's slot is found by scanning from slot 0.
        while (gui(steve).getItem(slot).getType() != Material.EMERALD) {
            slot++;
        }
        steve.clickSlot(slot);
        assertEquals(24600, charges(tool));
        assertEquals(2, count(steve, Material.EMERALD));
        steve.clickSlot(slot);
        assertEquals(25000, charges(tool));
        assertEquals(1, count(steve, Material.EMERALD));
        assertTrue(last(steve).endsWith("Added 400 charges!"));
        steve.clickSlot(slot);
        assertEquals(1, count(steve, Material.EMERALD));
        assertTrue(last(steve).endsWith("Tool is already at max charges!"));
    }

    /** Fills a 3x3 stone layer under (0, 64, 0), breaks its middle, and returns the stone left. */
    private int mineLayer(StandInPlayer player) {
        fill(-1, 62, -1, 1, 62, 1, Material.STONE);
        player.breakBlock(block(0, 62, 0));
        return count(Material.STONE, -1, 62, -1, 1, 62, 1);
    }

    @Test
    void onOffAndModeButtons() {
        ItemStack tool = give(steve, "pickaxe", 100);
        steve.teleport(new Location(world, 0.5, 64, 0.5, 0, 90));
        server.dispatch(steve, "rt");
        // Slot 0 disables the tool: lore shows Disabled, the button turns to gray dye, and mining
        // the layer leaves 8 stones and all 100 charges.
        steve.clickSlot(0);
        assertTrue(lore(tool).contains("Status: Disabled"));
        assertEquals(Material.GRAY_DYE, gui(steve).getItem(0).getType());
        assertEquals(8, mineLayer(steve));
        assertEquals(100, charges(tool));

        ItemStack totem = give(admin, "totem", 100);
        server.dispatch(admin, "rt");
        // The admin disables the upgraded totem the same way; right-clicking at air while facing
        // the glass then leaves (0, 65, -7) empty and costs nothing.
        admin.clickSlot(0);
        admin.getInventory().setItemInOffHand(new ItemStack(Material.STONE, 10));
        block(0, 65, -8).setType(Material.GLASS);
        admin.teleport(new Location(world, 0.5, 64, 0.5, 180, 0));
        admin.rightClick(null);
        assertEquals(Material.AIR, block(0, 65, -7).getType());
        assertEquals(100, charges(totem));

        // Clicking slot 0 again re-enables: lime dye, the whole layer mined and 9 charges spent.
        steve.clickSlot(0);
        assertTrue(lore(tool).contains("Status: Active"));
        assertEquals(Material.LIME_DYE, gui(steve).getItem(0).getType());
        assertEquals(0, mineLayer(steve));
        assertEquals(91, charges(tool));

        // Slot 4 alternates the pickaxe between Vein Mining and 3x3 Mining.
        steve.clickSlot(4);
        assertTrue(lore(tool).contains("Mode: Vein Mining"));
        assertTrue(last(steve).endsWith("Mode changed to: Vein Mining"));
        steve.clickSlot(4);
        assertTrue(lore(tool).contains("Mode: 3x3 Mining"));
    }

    @Test
    void disabledAbilityIsNeitherGivenNorUpgraded() throws IOException {
        // The first "enabled" key in config.yml is the pickaxe's.
        editConfig("enabled: true", "enabled: false");
        server.dispatch(server.getConsoleSender(), "rt reload");
        // With the pickaxe disabled, give treats pickaxe as an unknown tool and hands out nothing.
        server.dispatch(admin, "rt give Steve pickaxe");
        assertEquals("Invalid tool type: pickaxe", last(admin));
        assertTrue(steve.getInventory().getItemInMainHand().getType().isAir());

        steve.getInventory().setItemInMainHand(new ItemStack(Material.DIAMOND_PICKAXE));
        steve.getInventory().addItem(new ItemStack(Material.NETHERITE_INGOT));
        server.dispatch(steve, "rt");
        // The upgrade button for a diamond pickaxe becomes a gray pane, and clicking it neither
        // spends the ingot nor upgrades.
        assertEquals(Material.GRAY_STAINED_GLASS_PANE, gui(steve).getItem(11).getType());
        steve.clickSlot(11);
        assertEquals(1, count(steve, Material.NETHERITE_INGOT));
        assertFalse(steve.getInventory().getItemInMainHand().hasItemMeta());
    }

    @Test
    void ignoresClicksInInventoriesItDidNotOpen() {
        ItemStack tool = give(steve, "pickaxe", 100);
        server.dispatch(steve, "rt");
        steve.closeInventory();
        // Same title as the plugin's menu and a dye in slot 0, yet the click is not cancelled, the
        // tool stays active and no new message arrives.
        Inventory other = server.createInventory(null, 27, ChatColor.DARK_PURPLE + "Rechargeable Tools");
        other.setItem(0, new ItemStack(Material.LIME_DYE));
        steve.openInventory(other);
        assertFalse(steve.clickSlot(0));
        assertTrue(lore(tool).contains("Status: Active"));
        assertEquals(1, steve.getMessages().size(), "only the message that the tool was received");
    }
}
