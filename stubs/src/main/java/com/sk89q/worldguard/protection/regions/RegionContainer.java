// Stand-in for the WorldGuard plugin, written for the ZalsaRex plugin: only what its protection check looks up.
package com.sk89q.worldguard.protection.regions;

import java.util.ArrayList;
import java.util.List;

public class RegionContainer {
    private final List<ProtectedRegion> regions = new ArrayList<>();

    public void addRegion(ProtectedRegion region) {
        regions.add(region);
    }

    public RegionQuery createQuery() {
        return new RegionQuery(List.copyOf(regions));
    }
}
