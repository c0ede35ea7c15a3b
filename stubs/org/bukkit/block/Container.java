// Stand-in for the Bukkit server API (not the real server): only what ThirstBar calls, with plain in-memory state.
package org.bukkit.block;

import org.bukkit.inventory.Inventory;

/** A block with an inventory, such as a barrel; the inventory stays with the block. */
public class Container extends BlockState {

    private final Inventory inventory = new Inventory(27, "Barrel");

    public Inventory getInventory() {
        return inventory;
    }
}
