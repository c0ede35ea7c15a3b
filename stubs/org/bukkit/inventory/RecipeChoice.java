// Stand-in for the Bukkit server API (not the real server): only what ThirstBar calls, with plain in-memory state.
package org.bukkit.inventory;

import java.util.List;

import org.bukkit.Material;

/** What a recipe slot accepts. */
public interface RecipeChoice {

    boolean test(ItemStack item);

    /** Any stack of one of the materials. */
    class MaterialChoice implements RecipeChoice {

        private final List<Material> choices;

        public MaterialChoice(Material... choices) {
            this.choices = List.of(choices);
        }

        @Override
        public boolean test(ItemStack item) {
            return item != null && choices.contains(item.getType());
        }
    }

    /** Only a stack similar to the given one: same type and meta. */
    class ExactChoice implements RecipeChoice {

        private final ItemStack exact;

        public ExactChoice(ItemStack exact) {
            this.exact = exact.clone();
        }

        @Override
        public boolean test(ItemStack item) {
            return exact.isSimilar(item);
        }
    }
}
