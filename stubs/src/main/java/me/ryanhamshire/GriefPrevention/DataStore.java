// Stand-in for the GriefPrevention plugin, written for the ZalsaRex plugin: only what its protection check looks up.
package me.ryanhamshire.GriefPrevention;

import java.util.ArrayList;
import java.util.List;
import org.bukkit.Location;

/** The claims, each a range of x and z columns in one world. */
public class DataStore {
    private final List<Claim> claims = new ArrayList<>();

    public void addClaim(Claim claim) {
        claims.add(claim);
    }

    /** The claim whose columns hold the location, or null. */
    public Claim getClaimAt(Location location, boolean ignoreHeight, Object cachedClaim) {
        return claims.stream().filter(c -> c.contains(location)).findFirst().orElse(null);
    }
}
