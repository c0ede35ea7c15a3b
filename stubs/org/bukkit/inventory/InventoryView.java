// Stand-in for the Bukkit server API (not the real server): only what ThirstBar calls, with plain in-memory state.
package org.bukkit.inventory;

import org.bukkit.entity.HumanEntity;

/** What a player has open: the top inventory, its title, and the stack on the cursor. */
public class InventoryView {

    private final Inventory top;
    private final HumanEntity player;
    private ItemStack cursor;

    public InventoryView(Inventory top, HumanEntity player) {
        this.top = top;
        this.player = player;
    }

    public Inventory getTopInventory() {
        return top;
    }

    public HumanEntity getPlayer() {
        return player;
    }

    public String getTitle() {
        return top.getTitle();
    }

    public ItemStack getCursor() {
        return cursor;
    }

    public void setCursor(ItemStack cursor) {
        this.cursor = cursor;
    }
}
