// Stand-in for the Bukkit server API (not the real server): only what ThirstBar calls, with plain in-memory state.
package org.bukkit.event.block;

import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.inventory.ItemStack;

public class BlockPlaceEvent extends Event implements Cancellable {

    private final Block placed;
    private final ItemStack itemInHand;

    /** The player who places it is not read here. */
    public BlockPlaceEvent(Block placed, ItemStack itemInHand, Player player) {
        this.placed = placed;
        this.itemInHand = itemInHand;
    }

    public Block getBlockPlaced() {
        return placed;
    }

    public ItemStack getItemInHand() {
        return itemInHand;
    }
}
