// Stand-in for the WorldGuard plugin, written for the ZalsaRex plugin: only what its protection check looks up.
package com.sk89q.worldguard.protection.regions;

import com.sk89q.worldedit.util.Location;
import java.util.Set;
import java.util.UUID;

/** A box of blocks in one world, and the players who are its members. */
public record ProtectedRegion(String id, String world, int[] min, int[] max, Set<UUID> members) {
    boolean contains(Location l) {
        int[] p = {(int) Math.floor(l.x()), (int) Math.floor(l.y()), (int) Math.floor(l.z())};
        for (int i = 0; i < 3; i++) {
            if (p[i] < Math.min(min[i], max[i]) || p[i] > Math.max(min[i], max[i])) {
                return false;
            }
        }
        return l.world().equals(world);
    }
}
