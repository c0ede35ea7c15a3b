// Stand-in for the Bukkit server API (not the real server): only what ThirstBar calls, with plain in-memory state.
package org.bukkit;

import java.util.Locale;

/** The materials that ThirstBar's code and bundled files name, with their stack sizes. */
public enum Material {
    AIR(0),
    APPLE(64),
    BARREL(64),
    BREAD(64),
    CLOCK(64),
    COMPASS(64),
    DRIED_KELP(64),
    GLASS_BOTTLE(64),
    IRON_INGOT(64),
    LEATHER_HELMET(1),
    MELON_SLICE(64),
    MILK_BUCKET(1),
    OAK_LEAVES(64),
    OAK_PLANKS(64),
    PAPER(64),
    POTATO(64),
    POTION(1),
    SOUL_SAND(64),
    STONE(64),
    SUGAR(64),
    SWEET_BERRIES(64),
    WATER_BUCKET(1),
    WHEAT(64);

    private final int maxStackSize;

    Material(int maxStackSize) {
        this.maxStackSize = maxStackSize;
    }

    public int getMaxStackSize() {
        return maxStackSize;
    }

    /** By name, in any case, with or without the minecraft: prefix; null when there is none. */
    public static Material matchMaterial(String name) {
        String key = name.toUpperCase(Locale.ROOT).replaceFirst("^MINECRAFT:", "").replace(' ', '_');
        try {
            return valueOf(key);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
}
