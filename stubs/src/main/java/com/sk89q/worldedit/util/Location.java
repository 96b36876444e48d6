// Stand-in for the WorldEdit adapter that WorldGuard uses, written for the ZalsaRex plugin.
package com.sk89q.worldedit.util;

public record Location(String world, double x, double y, double z) {
}
