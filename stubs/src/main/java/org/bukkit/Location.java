// Stand-in for the Paper API, written for the ZalsaRex plugin; not Paper.
package org.bukkit;

import java.util.Objects;
import org.bukkit.block.Block;

/** A position in a world with a view direction; equal by world, position, yaw and pitch. */
public class Location {
    private final World world;
    private double x;
    private double y;
    private double z;
    private float yaw;
    private float pitch;

    public Location(World world, double x, double y, double z) {
        this(world, x, y, z, 0, 0);
    }

    public Location(World world, double x, double y, double z, float yaw, float pitch) {
        this.world = world;
        this.x = x;
        this.y = y;
        this.z = z;
        this.yaw = yaw;
        this.pitch = pitch;
    }

    public World getWorld() {
        return world;
    }

    public double getX() {
        return x;
    }

    public double getY() {
        return y;
    }

    public double getZ() {
        return z;
    }

    public int getBlockX() {
        return (int) Math.floor(x);
    }

    public int getBlockY() {
        return (int) Math.floor(y);
    }

    public int getBlockZ() {
        return (int) Math.floor(z);
    }

    public float getYaw() {
        return yaw;
    }

    public float getPitch() {
        return pitch;
    }

    public Location add(double dx, double dy, double dz) {
        x += dx;
        y += dy;
        z += dz;
        return this;
    }

    public Block getBlock() {
        return world.getBlockAt(getBlockX(), getBlockY(), getBlockZ());
    }

    public Location clone() {
        return new Location(world, x, y, z, yaw, pitch);
    }

    @Override
    public boolean equals(Object o) {
        // Unlike Bukkit, which compares bit patterns, == here treats 0.0 and -0.0 as equal and NaN
        // as unequal.
        return o instanceof Location l && l.world == world && l.x == x && l.y == y && l.z == z
            && l.yaw == yaw && l.pitch == pitch;
    }

    @Override
    public int hashCode() {
        return Objects.hash(world, x, y, z, yaw, pitch);
    }

    @Override
    public String toString() {
        // Unlike Bukkit's toString, which names the world, coordinates, pitch and yaw, this gives
        // only the coordinates, separated by spaces.
        return x + " " + y + " " + z;
    }
}
