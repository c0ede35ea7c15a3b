// Stand-in for the Bukkit server API (not the real server): only what ThirstBar calls, with plain in-memory state.
package org.bukkit.event.block;

public enum Action {
    RIGHT_CLICK_AIR,
    RIGHT_CLICK_BLOCK
}
