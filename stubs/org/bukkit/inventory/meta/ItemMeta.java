// Stand-in for the Bukkit server API (not the real server): only what ThirstBar calls, with plain in-memory state.
package org.bukkit.inventory.meta;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import org.bukkit.inventory.ItemFlag;
import org.bukkit.persistence.PersistentDataContainer;

/** Display name, lore, custom model data, flags and plug-in data of an item. */
public class ItemMeta implements Cloneable {

    private String displayName;
    private List<String> lore;
    private Integer customModelData;
    private Set<ItemFlag> flags = EnumSet.noneOf(ItemFlag.class);
    private PersistentDataContainer data = new PersistentDataContainer();

    public boolean hasDisplayName() {
        return displayName != null;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String name) {
        this.displayName = name;
    }

    public boolean hasLore() {
        return lore != null && !lore.isEmpty();
    }

    public List<String> getLore() {
        return lore == null ? null : new ArrayList<>(lore);
    }

    public void setLore(List<String> lore) {
        this.lore = lore == null ? null : new ArrayList<>(lore);
    }

    public boolean hasCustomModelData() {
        return customModelData != null;
    }

    public int getCustomModelData() {
        return customModelData;
    }

    public void setCustomModelData(Integer data) {
        this.customModelData = data;
    }

    public void addItemFlags(ItemFlag... itemFlags) {
        flags.addAll(List.of(itemFlags));
    }

    public PersistentDataContainer getPersistentDataContainer() {
        return data;
    }

    @Override
    public ItemMeta clone() {
        ItemMeta copy = new ItemMeta();
        copy.displayName = displayName;
        copy.setLore(lore);
        copy.customModelData = customModelData;
        copy.flags = EnumSet.copyOf(flags);
        copy.data = data.copy();
        return copy;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ItemMeta m && Objects.equals(displayName, m.displayName) && Objects.equals(lore, m.lore)
                && Objects.equals(customModelData, m.customModelData) && flags.equals(m.flags) && data.equals(m.data);
    }

    @Override
    public int hashCode() {
        return Objects.hash(displayName, lore, customModelData, flags, data);
    }
}
