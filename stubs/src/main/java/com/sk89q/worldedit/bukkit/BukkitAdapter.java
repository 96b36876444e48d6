// Stand-in for the WorldEdit adapter that WorldGuard uses, written for the ZalsaRex plugin.
package com.sk89q.worldedit.bukkit;

import com.sk89q.worldedit.util.Location;
import com.sk89q.worldguard.LocalPlayer;
import org.bukkit.World;
import org.bukkit.entity.Player;

public final class BukkitAdapter {
    private BukkitAdapter() {
    }

    /**
     * WorldEdit returns a World object here; this stub returns only the name.
     */
    public static String adapt(World world) {
        return world.getName();
    }

    public static Location adapt(org.bukkit.Location location) {
        return new Location(adapt(location.getWorld()), location.getX(), location.getY(), location.getZ());
    }

    public static LocalPlayer adapt(Player player) {
        return new LocalPlayer(player.getUniqueId(), player.getName());
    }
}
