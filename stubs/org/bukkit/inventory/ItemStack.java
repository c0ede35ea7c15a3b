// Stand-in for the Bukkit server API (not the real server): only what ThirstBar calls, with plain in-memory state.
package org.bukkit.inventory;

import java.util.Objects;

import org.bukkit.Material;
import org.bukkit.inventory.meta.ItemMeta;

/** A stack of one material; its meta is copied in and out, as on a server. Air has no meta. */
public class ItemStack implements Cloneable {

    private final Material type;
    private int amount;
    private ItemMeta meta;

    public ItemStack(Material type) {
        this(type, 1);
    }

    public ItemStack(Material type, int amount) {
        this.type = type;
        this.amount = amount;
    }

    public Material getType() {
        return type;
    }

    public int getAmount() {
        return amount;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }

    public int getMaxStackSize() {
        return type.getMaxStackSize();
    }

    public boolean hasItemMeta() {
        return meta != null;
    }

    public ItemMeta getItemMeta() {
        if (type == Material.AIR) return null;
        return meta != null ? meta.clone() : new ItemMeta();
    }

    public boolean setItemMeta(ItemMeta itemMeta) {
        this.meta = itemMeta == null ? null : itemMeta.clone();
        return true;
    }

    /** Same material and meta, whatever the amount. */
    public boolean isSimilar(ItemStack other) {
        return other != null && type == other.type
                && Objects.equals(getItemMeta(), other.getItemMeta());
    }

    @Override
    public ItemStack clone() {
        ItemStack copy = new ItemStack(type, amount);
        copy.setItemMeta(meta);
        return copy;
    }
}
