// Stand-in for the WorldGuard plugin, written for the ZalsaRex plugin: only what its protection check looks up.
package com.sk89q.worldguard;

import java.util.UUID;

/** A player as regions see it. */
public record LocalPlayer(UUID getUniqueId, String getName) {
}
