// Stand-in for the Bukkit server API (not the real server): only what ThirstBar calls, with plain in-memory state.
package org.bukkit;

public enum GameMode {
    SURVIVAL,
    CREATIVE,
    SPECTATOR
}
