/*
 * Drives the /rt command through the server's dispatcher and checks what each sender sees: help,
 * the GUI, info, switching a held tool on and off, reload, give with its error replies, and tab
 * completion. Chat is compared with colors stripped. The admin player holds rights Steve lacks,
 * which decides the admin-only parts.
 */
package com.zalsarex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;
import java.util.List;

import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.Test;

import standin.StandInPlayer;

class CommandTest extends PluginTestBase {

    /**
     * Joins all of a player's messages with colors stripped so contains checks can match across
     * lines.
     */
    private String chat(StandInPlayer player) {
        return ChatColor.stripColor(String.join("\n", player.getMessages()));
    }

    /**
     * Reads the status from the last lore line, e.g. "Status: Active".
     */
    private String status(ItemStack tool) {
        List<String> lore = tool.getItemMeta().getLore();
        return ChatColor.stripColor(lore.get(lore.size() - 1));
    }

    @Test
    void enablesFromPluginYml() {
        // config.yml exists in the data folder once the plugin has enabled.
        assertTrue(new File(dataFolder, "config.yml").isFile());
        // Both the rechargetools alias and a command typed with a leading slash are handled.
        server.dispatch(steve, "rechargetools help");
        server.dispatch(steve, "/rt info");
        assertTrue(chat(steve).contains("====== ZalsaRex Help ======"));
        assertTrue(last(steve).endsWith("You're not holding an upgraded tool."));
        server.dispatch(steve, "rt");
        // clickSlot returns true here because the menu opened by rt cancels the click.
        assertTrue(steve.clickSlot(0), "the GUI listener cancels clicks in its menu");
        // The log shows the enable message and no SEVERE entry.
        assertTrue(output().contains("ZalsaRex enabled!"));
        assertFalse(output().contains("SEVERE"), output());
    }

    @Test
    void noArgumentsOpensGuiForPlayersOnly() {
        server.dispatch(steve, "rt");
        assertEquals("Rechargeable Tools", ChatColor.stripColor(steve.getOpenInventory().getTitle()));
        // The console cannot open a GUI and gets a text reply instead.
        server.dispatch(server.getConsoleSender(), "rt");
        assertTrue(output().contains("[console] Players only. Use /rt help for commands."));
    }

    @Test
    void helpShowsAdminPartOnlyToOperators() {
        server.dispatch(admin, "rt help");
        server.dispatch(steve, "rt help");
        assertTrue(chat(admin).contains("--- Admin Commands ---"));
        assertTrue(chat(admin).contains("/rt give <player> <tool> [charges]"));
        assertTrue(chat(steve).contains("/rt off - Disable abilities"));
        // Steve sees player commands but neither the admin heading nor reload.
        assertFalse(chat(steve).contains("Admin Commands") || chat(steve).contains("/rt reload"));
    }

    @Test
    void infoShowsHeldUpgradedTool() {
        give(steve, "pickaxe", 1234);
        server.dispatch(steve, "rt info");
        assertTrue(chat(steve).contains("Type: pickaxe"));
        assertTrue(chat(steve).contains("Ability: 3x3 Mining & Vein Mining"));
        assertTrue(chat(steve).contains(String.format("Charges: %,d / %,d", 1234, 25000)));
    }

    @Test
    void onOffAndToggleSwitchHeldTool() {
        ItemStack tool = give(steve, "pickaxe", 100);
        // off, toggle and on each rewrite the status line in the held tool's lore, and toggle
        // flips whichever state it finds.
        server.dispatch(steve, "rt off");
        assertEquals("Status: Disabled", status(tool));
        assertTrue(last(steve).endsWith("Abilities disabled."));
        server.dispatch(steve, "rt toggle");
        assertEquals("Status: Active", status(tool));
        server.dispatch(steve, "rt toggle");
        assertEquals("Status: Disabled", status(tool));
        server.dispatch(steve, "rt on");
        assertEquals("Status: Active", status(tool));
        assertTrue(last(steve).endsWith("Abilities enabled!"));

        // A plain diamond pickaxe is refused with a message and gets no item meta.
        steve.getInventory().setItemInMainHand(new ItemStack(Material.DIAMOND_PICKAXE));
        server.dispatch(steve, "rt off");
        assertTrue(last(steve).endsWith("You must be holding an upgraded tool to toggle abilities."));
        assertFalse(steve.getInventory().getItemInMainHand().hasItemMeta());
    }

    @Test
    void reloadReadsChangedConfigForAdminsOnly() throws IOException {
        // Steve's denial still shows the old prefix because config has not been reloaded yet; the
        // admin's reload then answers with the new one.
        editConfig("[ZalsaRex]", "[Renamed]");
        server.dispatch(steve, "rt reload");
        assertEquals("[ZalsaRex] You don't have permission to do that.", last(steve));
        server.dispatch(admin, "rt reload");
        assertEquals("[Renamed] Configuration reloaded.", last(admin));
    }

    @Test
    void giveHandsOutUpgradedToolOrExplainsWhyNot() {
        // Gives Steve a netherite pickaxe with 100 charges and messages both players.
        server.dispatch(admin, "rt give Steve pickaxe 100");
        ItemStack tool = steve.getInventory().getItemInMainHand();
        assertEquals(Material.NETHERITE_PICKAXE, tool.getType());
        assertEquals(100, charges(tool));
        assertEquals("pickaxe", plugin.getChargeManager().getToolType(tool));
        assertEquals("Gave upgraded pickaxe to Steve", last(admin));
        assertTrue(last(steve).endsWith("You received an upgraded pickaxe!"));

        // Each bad request gets its own reply: too few arguments, unknown player, unknown tool,
        // non-numeric charges, and a sender without permission.
        server.dispatch(admin, "rt give Steve");
        assertEquals("Usage: /rt give <player> <pickaxe|axe|shovel|hoe|totem> [charges]", last(admin));
        server.dispatch(admin, "rt give Nobody axe");
        assertEquals("Player not found: Nobody", last(admin));
        server.dispatch(admin, "rt give Steve sword");
        assertEquals("Invalid tool type: sword", last(admin));
        server.dispatch(admin, "rt give Steve axe many");
        assertEquals("Invalid charges amount.", last(admin));
        server.dispatch(steve, "rt give Steve axe");
        assertTrue(last(steve).endsWith("You don't have permission to do that."));
        // Slot 1 is still empty, so none of the failed gives added an item.
        assertNull(steve.getInventory().getItem(1), "only the pickaxe was given");
    }

    @Test
    void tabCompletesSubcommandsPlayersAndToolTypes() {
        // reload and give are offered only to the admin.
        assertEquals(List.of("help", "info", "on", "off", "reload", "give"), server.tabComplete(admin, "rt "));
        assertEquals(List.of("help", "info", "on", "off"), server.tabComplete(steve, "rt "));
        assertEquals(List.of("give"), server.tabComplete(admin, "rt gi"));
        // Player names are completed for give by case-insensitive prefix, so "st" matches Steve;
        // Steve himself gets nothing because he cannot give.
        assertEquals(List.of("Admin", "Steve"), server.tabComplete(admin, "rt give "));
        assertEquals(List.of("Steve"), server.tabComplete(admin, "rt give st"));
        assertEquals(List.of(), server.tabComplete(steve, "rt give "));
        assertEquals(List.of("pickaxe", "axe", "shovel", "hoe", "totem"), server.tabComplete(admin, "rt give Steve "));
        // Tool types match case-insensitively too: "H" gives hoe.
        assertEquals(List.of("hoe"), server.tabComplete(admin, "rt give Steve H"));
    }

    @Test
    void missingMessageKeyGivesFallbackText() throws IOException {
        // With the no-permission key renamed, the denial shows a fallback naming the missing key.
        editConfig("  no-permission:", "  renamed-permission:");
        server.dispatch(admin, "rt reload");
        server.dispatch(steve, "rt reload");
        assertTrue(last(steve).contains("Missing message: no-permission"), last(steve));
    }
}
