// Stand-in for the Bukkit server API (not the real server): only what ThirstBar calls, with plain in-memory state.
package org.bukkit.event.inventory;

import org.bukkit.entity.Item;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.inventory.Inventory;

/** A hopper or another inventory taking up an item from the ground. */
public class InventoryPickupItemEvent extends Event implements Cancellable {

    private final Item item;

    public InventoryPickupItemEvent(Inventory inventory, Item item) {
        this.item = item;
    }

    public Item getItem() {
        return item;
    }
}
