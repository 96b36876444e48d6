// Stand-in for the WorldGuard plugin, written for the ZalsaRex plugin: only what its protection check looks up.
package com.sk89q.worldguard.bukkit;

import com.sk89q.worldedit.bukkit.BukkitAdapter;
import com.sk89q.worldguard.LocalPlayer;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

public class WorldGuardPlugin extends JavaPlugin {
    private static WorldGuardPlugin instance;

    public WorldGuardPlugin() {
        instance = this;
    }

    public static WorldGuardPlugin inst() {
        return instance;
    }

    public LocalPlayer wrapPlayer(Player player) {
        return BukkitAdapter.adapt(player);
    }
}
