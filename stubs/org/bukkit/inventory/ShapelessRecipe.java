// Stand-in for the Bukkit server API (not the real server): only what ThirstBar calls, with plain in-memory state.
package org.bukkit.inventory;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.NamespacedKey;

/** Ingredients in any place of the grid, one item each. */
public class ShapelessRecipe implements Recipe {

    private final NamespacedKey key;
    private final ItemStack result;
    private final List<RecipeChoice> ingredients = new ArrayList<>();

    public ShapelessRecipe(NamespacedKey key, ItemStack result) {
        this.key = key;
        this.result = result.clone();
    }

    public ShapelessRecipe addIngredient(RecipeChoice ingredient) {
        ingredients.add(ingredient);
        return this;
    }

    public List<RecipeChoice> getChoiceList() {
        return new ArrayList<>(ingredients);
    }

    @Override
    public NamespacedKey getKey() {
        return key;
    }

    @Override
    public ItemStack getResult() {
        return result.clone();
    }
}
