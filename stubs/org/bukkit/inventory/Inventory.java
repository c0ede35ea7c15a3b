// Stand-in for the Bukkit server API (not the real server): only what ThirstBar calls, with plain in-memory state.
package org.bukkit.inventory;

import java.util.HashMap;
import java.util.Map;

import org.bukkit.Material;

/** Numbered slots; an empty slot holds null. Stacks handed out are the ones in the slots. */
public class Inventory {

    private final ItemStack[] contents;
    private final String title;

    public Inventory(int size, String title) {
        this.contents = new ItemStack[size];
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    public int getSize() {
        return contents.length;
    }

    public ItemStack getItem(int slot) {
        return contents[slot];
    }

    public void setItem(int slot, ItemStack item) {
        contents[slot] = item == null || item.getType() == Material.AIR ? null : item;
    }

    public ItemStack[] getContents() {
        return contents.clone();
    }

    /** Fills similar stacks first, then empty slots; gives back what did not fit, by argument index. */
    public Map<Integer, ItemStack> addItem(ItemStack... items) {
        Map<Integer, ItemStack> leftover = new HashMap<>();
        for (int i = 0; i < items.length; i++) {
            ItemStack item = items[i];
            int left = item.getAmount();
            int max = item.getMaxStackSize();
            for (int slot = 0; slot < contents.length && left > 0; slot++) {
                ItemStack there = contents[slot];
                if (there != null && there.isSimilar(item) && there.getAmount() < max) {
                    int moved = Math.min(left, max - there.getAmount());
                    there.setAmount(there.getAmount() + moved);
                    left -= moved;
                }
            }
            for (int slot = 0; slot < contents.length && left > 0; slot++) {
                if (contents[slot] == null) {
                    contents[slot] = item.clone();
                    contents[slot].setAmount(Math.min(left, max));
                    left -= contents[slot].getAmount();
                }
            }
            if (left > 0) {
                ItemStack rest = item.clone();
                rest.setAmount(left);
                leftover.put(i, rest);
            }
        }
        return leftover;
    }
}
