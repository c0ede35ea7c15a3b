// Stand-in for the Bukkit server API (not the real server): only what ThirstBar calls, with plain in-memory state.
package org.bukkit.inventory;

public enum EquipmentSlot {
    HAND,
    OFF_HAND
}
