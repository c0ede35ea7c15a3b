// Stand-in for the Bukkit server API (not the real server): only what ThirstBar calls, with plain in-memory state.
package org.bukkit.entity;

import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.PlayerInventory;

/** A human with an inventory and, at most, one other inventory open. */
public class HumanEntity extends LivingEntity {

    private final PlayerInventory inventory = new PlayerInventory();
    private final InventoryView ownView = new InventoryView(inventory, this);
    private InventoryView openView;

    public HumanEntity(UUID uniqueId, Location location) {
        super(uniqueId, location);
    }

    public PlayerInventory getInventory() {
        return inventory;
    }

    public InventoryView openInventory(Inventory top) {
        closeInventory();
        openView = new InventoryView(top, this);
        return openView;
    }

    /** Closes the open inventory, which the plug-ins hear of. */
    public void closeInventory() {
        InventoryView view = openView;
        if (view == null) return;
        openView = null;
        Bukkit.getServer().getPluginManager().callEvent(new InventoryCloseEvent(view));
    }

    /** The open inventory, or the player's own when none is open. */
    public InventoryView getOpenInventory() {
        return openView != null ? openView : ownView;
    }
}
