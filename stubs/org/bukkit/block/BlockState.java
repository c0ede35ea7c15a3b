// Stand-in for the Bukkit server API (not the real server): only what ThirstBar calls, with plain in-memory state.
package org.bukkit.block;

/** A snapshot of a block; only containers carry anything here. */
public class BlockState {
}
