// Stand-in for the Bukkit server API (not the real server): only what ThirstBar calls, with plain in-memory state.
package org.bukkit;

import java.util.Objects;

import org.bukkit.block.Block;

/** A position in a world; equal when world and coordinates are equal. */
public class Location implements Cloneable {

    private final World world;
    private double x;
    private double y;
    private double z;

    public Location(World world, double x, double y, double z) {
        this.world = world;
        this.x = x;
        this.y = y;
        this.z = z;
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

    public Block getBlock() {
        return world.getBlockAt((int) Math.floor(x), (int) Math.floor(y), (int) Math.floor(z));
    }

    public Location add(double dx, double dy, double dz) {
        x += dx;
        y += dy;
        z += dz;
        return this;
    }

    @Override
    public Location clone() {
        return new Location(world, x, y, z);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Location l && world == l.world && x == l.x && y == l.y && z == l.z;
    }

    @Override
    public int hashCode() {
        return Objects.hash(world == null ? null : world.getName(), x, y, z);
    }
}
