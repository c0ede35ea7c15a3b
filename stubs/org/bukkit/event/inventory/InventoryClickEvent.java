// Stand-in for the Bukkit server API (not the real server): only what ThirstBar calls, with plain in-memory state.
package org.bukkit.event.inventory;

import org.bukkit.entity.HumanEntity;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;

/** A click on a raw slot of an open view. */
public class InventoryClickEvent extends Event implements Cancellable {

    private final InventoryView view;
    private final int rawSlot;

    public InventoryClickEvent(InventoryView view, int rawSlot) {
        this.view = view;
        this.rawSlot = rawSlot;
    }

    public HumanEntity getWhoClicked() {
        return view.getPlayer();
    }

    public InventoryView getView() {
        return view;
    }

    public ItemStack getCurrentItem() {
        return view.getTopInventory().getItem(rawSlot);
    }

    public ItemStack getCursor() {
        return view.getCursor();
    }
}
