// Stand-in for the WorldGuard plugin, written for the ZalsaRex plugin: only what its protection check looks up.
package com.sk89q.worldguard.bukkit;

import com.sk89q.worldguard.protection.regions.RegionContainer;

public class BukkitWorldGuardPlatform {
    private final RegionContainer regionContainer = new RegionContainer();

    public RegionContainer getRegionContainer() {
        return regionContainer;
    }
}
