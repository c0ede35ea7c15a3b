// Stand-in for the Bukkit server API (not the real server): only what ThirstBar calls, with plain in-memory state.
package org.bukkit.inventory;

import org.bukkit.Material;

/** 36 slots with the main hand at slot 0, plus the off hand and four armour pieces. */
public class PlayerInventory extends Inventory {

    private ItemStack offHand;
    private ItemStack[] armor = new ItemStack[4];

    public PlayerInventory() {
        super(36, "Inventory");
    }

    public ItemStack getItemInMainHand() {
        ItemStack item = getItem(0);
        return item != null ? item : new ItemStack(Material.AIR);
    }

    public void setItemInMainHand(ItemStack item) {
        setItem(0, item);
    }

    public ItemStack getItemInOffHand() {
        return offHand != null ? offHand : new ItemStack(Material.AIR);
    }

    public void setItemInOffHand(ItemStack item) {
        offHand = item;
    }

    public ItemStack[] getArmorContents() {
        return armor.clone();
    }

    public void setArmorContents(ItemStack[] items) {
        armor = items.clone();
    }
}
