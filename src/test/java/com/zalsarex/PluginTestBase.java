package com.zalsarex;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import org.bukkit.ChatColor;

import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.io.TempDir;

import standin.StandInPlayer;
import standin.StandInServer;
import standin.StandInWorld;

/**
 * Loads ZalsaRex from plugin.yml on a fresh stand-in server for each test, with an operator
 * ("Admin") and a plain player ("Steve") online.
 */
public abstract class PluginTestBase {

    @TempDir
    protected File dataFolder;
    protected final ByteArrayOutputStream output = new ByteArrayOutputStream();
    protected StandInServer server;
    protected StandInWorld world;
    protected ZalsaRex plugin;
    protected StandInPlayer admin;
    protected StandInPlayer steve;

    @BeforeEach
    void startServer() throws Exception {
        server = new StandInServer(new PrintStream(output, true, StandardCharsets.UTF_8));
        world = server.getWorld();
        beforeLoad();
        plugin = (ZalsaRex) server.load(getClass().getClassLoader(), dataFolder);
        admin = server.join("Admin", true);
        steve = server.join("Steve", false);
    }

    /** Where a test starts protection plugins, which the server enables before ZalsaRex. */
    protected void beforeLoad() {
    }

    protected String output() {
        return output.toString(StandardCharsets.UTF_8);
    }

    /** The player's last chat message, without colours. */
    protected String last(StandInPlayer player) {
        List<String> messages = player.getMessages();
        return ChatColor.stripColor(messages.get(messages.size() - 1));
    }

    /** The console gives the player an upgraded tool, which lands in the empty main hand. */
    protected ItemStack give(StandInPlayer player, String toolType, int charges) {
        server.dispatch(server.getConsoleSender(), "rt give " + player.getName() + " " + toolType + " " + charges);
        return player.getInventory().getItemInMainHand();
    }

    /** Replaces the first occurrence of a text in the data folder's config.yml. */
    protected void editConfig(String from, String to) throws IOException {
        Path config = dataFolder.toPath().resolve("config.yml");
        String text = Files.readString(config);
        int at = text.indexOf(from);
        Files.writeString(config, text.substring(0, at) + to + text.substring(at + from.length()));
    }

    protected int charges(ItemStack item) {
        return plugin.getChargeManager().getCharges(item);
    }

    protected Block block(int x, int y, int z) {
        return world.getBlockAt(x, y, z);
    }

    /** Blocks of a type in the box from (x1, y1, z1) to (x2, y2, z2). */
    protected int count(Material type, int x1, int y1, int z1, int x2, int y2, int z2) {
        int n = 0;
        for (int x = x1; x <= x2; x++) {
            for (int y = y1; y <= y2; y++) {
                for (int z = z1; z <= z2; z++) {
                    n += block(x, y, z).getType() == type ? 1 : 0;
                }
            }
        }
        return n;
    }

    protected void fill(int x1, int y1, int z1, int x2, int y2, int z2, Material type) {
        for (int x = Math.min(x1, x2); x <= Math.max(x1, x2); x++) {
            for (int y = Math.min(y1, y2); y <= Math.max(y1, y2); y++) {
                for (int z = Math.min(z1, z2); z <= Math.max(z1, z2); z++) {
                    block(x, y, z).setType(type);
                }
            }
        }
    }
}
