// Stand-in for the Bukkit server API (not the real server): only what ThirstBar calls, with plain in-memory state.
package org.bukkit.inventory;

public enum ItemFlag {
    HIDE_ATTRIBUTES,
    HIDE_POTION_EFFECTS
}
