// Stand-in for the Bukkit server API (not the real server): only what ThirstBar calls, with plain in-memory state.
package org.bukkit.event.block;

import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;

public class BlockBreakEvent extends Event implements Cancellable {

    private final Block block;

    /** The player who breaks it is not read here. */
    public BlockBreakEvent(Block block, Player player) {
        this.block = block;
    }

    public Block getBlock() {
        return block;
    }
}
