// Stand-in for the Bukkit server API (not the real server): only what ThirstBar calls, with plain in-memory state.
package org.bukkit.inventory;

import java.util.HashMap;
import java.util.Map;

import org.bukkit.NamespacedKey;

/** Rows of symbols, each symbol standing for an ingredient. */
public class ShapedRecipe implements Recipe {

    private final NamespacedKey key;
    private final ItemStack result;
    private String[] rows = new String[0];
    private final Map<Character, RecipeChoice> ingredients = new HashMap<>();

    public ShapedRecipe(NamespacedKey key, ItemStack result) {
        this.key = key;
        this.result = result.clone();
    }

    public ShapedRecipe shape(String... shape) {
        this.rows = shape.clone();
        return this;
    }

    /** A symbol that no row holds is refused, as the server does. */
    public ShapedRecipe setIngredient(char symbol, RecipeChoice ingredient) {
        if (!String.join("", rows).contains(String.valueOf(symbol))) {
            throw new IllegalArgumentException("Symbol " + symbol + " is not in the shape");
        }
        ingredients.put(symbol, ingredient);
        return this;
    }

    public String[] getShape() {
        return rows.clone();
    }

    public Map<Character, RecipeChoice> getChoiceMap() {
        return new HashMap<>(ingredients);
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
