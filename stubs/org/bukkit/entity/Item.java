// Stand-in for the Bukkit server API (not the real server): only what ThirstBar calls, with plain in-memory state.
package org.bukkit.entity;

import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.inventory.ItemStack;

/** A dropped item stack lying in a world. */
public class Item extends Entity {

    private final ItemStack stack;
    private int pickupDelay;

    public Item(Location location, ItemStack stack) {
        super(UUID.randomUUID(), location);
        this.stack = stack;
    }

    public ItemStack getItemStack() {
        return stack.clone();
    }

    public int getPickupDelay() {
        return pickupDelay;
    }

    public void setPickupDelay(int ticks) {
        this.pickupDelay = ticks;
    }
}
