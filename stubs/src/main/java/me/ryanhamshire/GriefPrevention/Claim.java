// Stand-in for the GriefPrevention plugin, written for the ZalsaRex plugin: only what its protection check looks up.
package me.ryanhamshire.GriefPrevention;

import java.util.UUID;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.entity.Player;

public class Claim {
    private final UUID ownerID;
    private final String ownerName;
    private final World world;
    private final int minX;
    private final int minZ;
    private final int maxX;
    private final int maxZ;

    public Claim(UUID ownerID, String ownerName, World world, int x1, int z1, int x2, int z2) {
        this.ownerID = ownerID;
        this.ownerName = ownerName;
        this.world = world;
        this.minX = Math.min(x1, x2);
        this.minZ = Math.min(z1, z2);
        this.maxX = Math.max(x1, x2);
        this.maxZ = Math.max(z1, z2);
    }

    boolean contains(Location l) {
        return l.getWorld() == world && l.getBlockX() >= minX && l.getBlockX() <= maxX
            && l.getBlockZ() >= minZ && l.getBlockZ() <= maxZ;
    }

    /** Null for the owner; for anyone else the text that refuses them. */
    public String allowBuild(Player player, Material material) {
        return player.getUniqueId().equals(ownerID) ? null
            : "You don't have " + ownerName + "'s permission to build here.";
    }
}
