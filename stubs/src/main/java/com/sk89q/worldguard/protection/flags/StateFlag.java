// Stand-in for the WorldGuard plugin, written for the ZalsaRex plugin: only what its protection check looks up.
package com.sk89q.worldguard.protection.flags;

public record StateFlag(String getName) {
}
