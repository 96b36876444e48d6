// Stand-in for the WorldGuard plugin, written for the ZalsaRex plugin: only what its protection check looks up.
package com.sk89q.worldguard.protection.regions;

import com.sk89q.worldedit.util.Location;
import com.sk89q.worldguard.LocalPlayer;
import com.sk89q.worldguard.protection.flags.StateFlag;
import java.util.List;

public class RegionQuery {
    private final List<ProtectedRegion> regions;

    RegionQuery(List<ProtectedRegion> regions) {
        this.regions = regions;
    }

    /** Building is allowed outside every region, and inside one only for its members. */
    public boolean testState(Location location, LocalPlayer player, StateFlag... flags) {
        return regions.stream().filter(r -> r.contains(location))
            .allMatch(r -> r.members().contains(player.getUniqueId()));
    }
}
