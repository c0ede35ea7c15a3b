// Stand-in for the Bukkit server API (not the real server): only what ThirstBar calls, with plain in-memory state.
package org.bukkit.event.inventory;

import org.bukkit.entity.HumanEntity;
import org.bukkit.event.Event;
import org.bukkit.inventory.InventoryView;

public class InventoryCloseEvent extends Event {

    private final InventoryView view;

    public InventoryCloseEvent(InventoryView view) {
        this.view = view;
    }

    public HumanEntity getPlayer() {
        return view.getPlayer();
    }

    public InventoryView getView() {
        return view;
    }
}
