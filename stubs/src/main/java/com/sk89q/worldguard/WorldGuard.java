// Stand-in for the WorldGuard plugin, written for the ZalsaRex plugin: only what its protection check looks up.
package com.sk89q.worldguard;

import com.sk89q.worldguard.bukkit.BukkitWorldGuardPlatform;

public final class WorldGuard {
    private static final WorldGuard INSTANCE = new WorldGuard();
    private final BukkitWorldGuardPlatform platform = new BukkitWorldGuardPlatform();

    public static WorldGuard getInstance() {
        return INSTANCE;
    }

    public BukkitWorldGuardPlatform getPlatform() {
        return platform;
    }
}
