// Stand-in for the Bukkit server API (not the real server): only what ThirstBar calls, with plain in-memory state.
package org.bukkit.entity;

import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.util.Vector;

/** Something in a world; once removed it is dead and gone from the world's entities. */
public class Entity {

    private final UUID uniqueId;
    protected Location location;
    private boolean removed;
    private String customName;
    private boolean customNameVisible;
    private boolean gravity = true;
    private boolean persistent = true;
    private Vector velocity = new Vector(0, 0, 0);

    public Entity(UUID uniqueId, Location location) {
        this.uniqueId = uniqueId;
        this.location = location.clone();
    }

    public UUID getUniqueId() {
        return uniqueId;
    }

    public Location getLocation() {
        return location.clone();
    }

    public World getWorld() {
        return location.getWorld();
    }

    public void teleport(Location to) {
        location = to.clone();
    }

    public void remove() {
        removed = true;
    }

    public boolean isDead() {
        return removed;
    }

    /** Alive and in a loaded chunk of its world. */
    public boolean isValid() {
        return !isDead() && getWorld().getEntities().contains(this);
    }

    /** A persistent entity is saved with its chunk and comes back when the chunk loads again. */
    public void setPersistent(boolean persistent) {
        this.persistent = persistent;
    }

    public boolean isPersistent() {
        return persistent;
    }

    public String getCustomName() {
        return customName;
    }

    public void setCustomName(String customName) {
        this.customName = customName;
    }

    public void setCustomNameVisible(boolean visible) {
        this.customNameVisible = visible;
    }

    public void setGravity(boolean gravity) {
        this.gravity = gravity;
    }

    public boolean hasGravity() {
        return gravity;
    }

    public Vector getVelocity() {
        return velocity;
    }

    public void setVelocity(Vector velocity) {
        this.velocity = velocity;
    }
}
