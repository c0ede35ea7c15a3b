// Stand-in for the Bukkit server API (not the real server): only what ThirstBar calls, with plain in-memory state.
package org.bukkit.inventory;

import org.bukkit.NamespacedKey;

/** A crafting recipe, known to the server by its key. */
public interface Recipe {

    NamespacedKey getKey();

    ItemStack getResult();
}
