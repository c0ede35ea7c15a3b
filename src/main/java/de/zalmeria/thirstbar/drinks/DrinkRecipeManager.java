package de.zalmeria.thirstbar.drinks;

import de.zalmeria.thirstbar.ThirstPlugin;
import de.zalmeria.thirstbar.items.CustomItemManager;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.RecipeChoice;
import org.bukkit.inventory.ShapedRecipe;
import org.bukkit.inventory.ShapelessRecipe;
import org.bukkit.inventory.meta.ItemMeta;

/**
 * Reads drink crafting recipes from drinks.yml (recipe: section) and registers
 * them as vanilla crafting recipes. Results are the drink items built from the
 * drink's fallback name, lore and custom model data.
 *
 * drinks.yml example:
 *
 * tea: recipe: enabled: true type: SHAPELESS amount: 1 ingredients: -
 * "material:LEAF" - "material:LEAF" - "material:WATER_BUCKET"
 *
 * beer: recipe: enabled: true type: SHAPED amount: 1 shape: - "WLW" - " W " -
 * " " ingredients: W: "material:WATER_BUCKET" L: "material:LEAF"
 *
 * Ingredient specs: - "material:OAK_LOG" - "custom:myitem" (uses
 * CustomItemManager base item)
 */
public class DrinkRecipeManager {

    /**
     * Shared plugin handles taken once at construction; a later reload uses these same instances.
     */
    private final ThirstPlugin plugin;
    private final DrinkManager drinkManager;
    private final CustomItemManager customItemManager;

    /**
     * Keys of recipes this class actually added, so that unregisterAll removes exactly these and
     * no other plugin's recipes.
     */
    private final List<NamespacedKey> registeredKeys = new ArrayList<>();

    public DrinkRecipeManager(ThirstPlugin plugin) {
        this.plugin = plugin;
        this.drinkManager = plugin.getDrinkManager();
        this.customItemManager = plugin.getCustomItemManager();
        reload();
    }

    /**
     * Removes all registered drink recipes and registers them again from drinks.yml.
     */
    public void reload() {
        // Old keys must be removed first, or re-adding a recipe under the same key would collide
        // with the previous registration.
        unregisterAll();
        registerAllFromConfig();
    }

    private void unregisterAll() {
        for (NamespacedKey key : registeredKeys) {
            Bukkit.removeRecipe(key);
        }
        registeredKeys.clear();
    }

    private void registerAllFromConfig() {
        File file = new File(plugin.getDataFolder(), "drinks.yml");
        // Copies the bundled template only when absent, so edits to an existing drinks.yml are
        // never overwritten.
        if (!file.exists()) {
            plugin.saveResource("drinks.yml", false);
        }

        YamlConfiguration cfg = YamlConfiguration.loadConfiguration(file);

        for (String id : cfg.getKeys(false)) {
            ConfigurationSection sec = cfg.getConfigurationSection(id);
            if (sec == null) {
                continue;
            }

            ConfigurationSection recipeSec = sec.getConfigurationSection("recipe");
            if (recipeSec == null) {
                continue;
            }

            // Recipes are opt-in: a recipe section without enabled: true is skipped.
            boolean enabled = recipeSec.getBoolean("enabled", false);
            if (!enabled) {
                continue;
            }

            // Anything other than SHAPELESS, including a missing or misspelled type, is treated as
            // SHAPED.
            String typeStr = recipeSec.getString("type", "SHAPED").toUpperCase(Locale.ROOT);
            // Stack size of the crafted result, not an ingredient count.
            int amount = recipeSec.getInt("amount", 1);

            // Recipe sections and drink definitions are matched by the same top-level id.
            DrinkDefinition def = drinkManager.getDrinkDefinitionById(id);
            if (def == null) {
                plugin.getLogger().warning("DrinkRecipeManager: No DrinkDefinition found for '" + id + "'.");
                continue;
            }

            // Build the result item from the drink's fallback name, lore and model data
            ItemStack result = new ItemStack(def.getMaterial(), amount);
            ItemMeta meta = result.getItemMeta();
            if (meta != null) {
                String name = def.getFallbackDisplayName();
                if (name != null && !name.isEmpty()) {
                    // Every '&' becomes a section sign, so a literal ampersand in the name also
                    // turns into a colour-code prefix.
                    meta.setDisplayName(name.replace("&", "§"));
                }
                List<String> fallbackLore = def.getFallbackLore();
                if (fallbackLore != null && !fallbackLore.isEmpty()) {
                    List<String> colored = new ArrayList<>();
                    for (String line : fallbackLore) {
                        colored.add(line.replace("&", "§"));
                    }
                    meta.setLore(colored);
                }
                // Zero or negative means no model data, so the item keeps the plain material
                // texture.
                if (def.getCustomModelData() > 0) {
                    // Catches Throwable, not just Exception, so an Error from this call is
                    // swallowed too and the result is registered without model data.
                    try {
                        meta.setCustomModelData(def.getCustomModelData());
                    } catch (Throwable ignored) {
                    }
                }
                result.setItemMeta(meta);
            }

            // Namespaced keys must be lowercase; drink id "Tea" becomes drink_tea under this
            // plugin's namespace. An id the server refuses as a key, such as one with a space, is
            // skipped and the later recipes are still registered.
            try {
                NamespacedKey key = new NamespacedKey(plugin, "drink_" + id.toLowerCase(Locale.ROOT));
                if (typeStr.equals("SHAPELESS")) {
                    registerShapelessRecipe(key, recipeSec, result);
                } else { // default SHAPED
                    registerShapedRecipe(key, recipeSec, result);
                }
            } catch (IllegalArgumentException e) {
                plugin.getLogger().warning("DrinkRecipeManager: Invalid recipe for '" + id + "': " + e.getMessage());
            }
        }

        // Counts only recipes that reached addRecipe; skipped or disabled entries are not
        // included.
        plugin.getLogger().info("Registered " + registeredKeys.size() + " drink crafting recipes.");
    }

    private void registerShapedRecipe(NamespacedKey key, ConfigurationSection recipeSec, ItemStack result) {
        List<String> shapeList = recipeSec.getStringList("shape");
        if (shapeList == null || shapeList.isEmpty()) {
            plugin.getLogger().warning("Shaped recipe " + key.getKey() + " missing 'shape' section.");
            return;
        }

        // Use at most 3 rows for a workbench
        if (shapeList.size() > 3) {
            plugin.getLogger().warning("Shaped recipe " + key.getKey() + " has more than 3 rows. Trimming.");
            // Keeps the first three rows and drops the rest.
            shapeList = shapeList.subList(0, 3);
        }

        // Missing rows become empty strings and are padded below; shape ["WLW"] yields "WLW", "
        // ", "   ".
        String row1 = (shapeList.size() > 0 ? shapeList.get(0) : "");
        String row2 = (shapeList.size() > 1 ? shapeList.get(1) : "");
        String row3 = (shapeList.size() > 2 ? shapeList.get(2) : "");

        // Pad or trim rows to length 3
        row1 = padOrTrim(row1);
        row2 = padOrTrim(row2);
        row3 = padOrTrim(row3);

        ShapedRecipe recipe = new ShapedRecipe(key, result);
        // Always three rows of three characters, so every shaped drink recipe needs a full 3x3
        // grid.
        recipe.shape(row1, row2, row3);

        ConfigurationSection ingSec = recipeSec.getConfigurationSection("ingredients");
        if (ingSec == null) {
            plugin.getLogger().warning("Shaped recipe " + key.getKey() + " missing 'ingredients' section.");
            // Returns before addRecipe, so a shape without ingredients registers nothing and gets
            // no key.
            return;
        }

        // For each symbol in the shape, find a mapping
        Set<Character> usedChars = new HashSet<>();
        for (String row : new String[] { row1, row2, row3 }) {
            for (char c : row.toCharArray()) {
                // A space marks an empty grid slot and needs no ingredient mapping.
                if (c != ' ') {
                    usedChars.add(c);
                }
            }
        }

        for (char c : usedChars) {
            // Each distinct symbol is looked up once, under a one-character YAML key such as W.
            String spec = ingSec.getString(String.valueOf(c));
            if (spec == null) {
                plugin.getLogger().warning("Shaped recipe " + key.getKey() + " missing ingredient for key '" + c + "'");
                // A symbol without an ingredient would act as an empty slot, so nothing is
                // registered.
                return;
            }

            RecipeChoice choice = parseIngredient(spec);
            if (choice == null) {
                plugin.getLogger().warning("Shaped recipe " + key.getKey() + " has invalid ingredient: " + spec);
                return;
            }
            recipe.setIngredient(c, choice);
        }

        // Reached only when every symbol has a valid ingredient.
        Bukkit.addRecipe(recipe);
        registeredKeys.add(key);
    }

    private void registerShapelessRecipe(NamespacedKey key, ConfigurationSection recipeSec, ItemStack result) {
        List<String> list = recipeSec.getStringList("ingredients");
        if (list == null || list.isEmpty()) {
            plugin.getLogger().warning("Shapeless recipe " + key.getKey() + " missing 'ingredients' list.");
            return;
        }

        ShapelessRecipe recipe = new ShapelessRecipe(key, result);
        // Each list entry is one required item: two "material:LEAF" entries need two leaves.
        for (String spec : list) {
            RecipeChoice choice = parseIngredient(spec);
            // An invalid entry is dropped and the rest still form the recipe, so it then needs
            // fewer items.
            if (choice == null) {
                plugin.getLogger().warning("Shapeless recipe " + key.getKey() + " has invalid ingredient: " + spec);
                continue;
            }
            recipe.addIngredient(choice);
        }

        Bukkit.addRecipe(recipe);
        registeredKeys.add(key);
    }

    /**
     * Forces exactly three characters: "WLWX" becomes "WLW", "W" becomes "W" plus two spaces, null
     * becomes three spaces.
     */
    private String padOrTrim(String row) {
        if (row == null) {
            row = "";
        }
        if (row.length() > 3) {
            row = row.substring(0, 3);
        }
        while (row.length() < 3) {
            row += " ";
        }
        return row;
    }

    /**
     * Parse ingredient spec into RecipeChoice.
     *
     * Supported: - "material:MATERIAL_NAME" -> MaterialChoice(Material) -
     * "custom:item_id" -> ExactChoice(baseItem from CustomItemManager)
     */
    private RecipeChoice parseIngredient(String spec) {
        if (spec == null || spec.isEmpty()) {
            return null;
        }

        // Prefix check is case-insensitive, so "Material:oak_log" is accepted.
        String lower = spec.toLowerCase(Locale.ROOT);

        if (lower.startsWith("material:")) {
            // Material name is cut from the original spec, then uppercased.
            String matName = spec.substring("material:".length()).toUpperCase(Locale.ROOT);
            Material mat = Material.matchMaterial(matName);
            if (mat == null) {
                plugin.getLogger().warning("Unknown material in drink recipe: " + matName);
                return null;
            }
            return new RecipeChoice.MaterialChoice(mat);
        }

        if (lower.startsWith("custom:")) {
            // Custom ids are taken from the lowercased spec, matching the lowercased keys
            // CustomItemManager stores.
            String id = lower.substring("custom:".length());
            if (customItemManager == null) {
                plugin.getLogger().warning("CustomItemManager is null, cannot use custom ingredient: " + id);
                return null;
            }
            ItemStack base = customItemManager.getBaseItem(id);
            if (base == null) {
                plugin.getLogger().warning("Unknown custom item in drink recipe: " + id);
                return null;
            }
            // ExactChoice compares the whole item meta, so only stacks with exactly the fallback
            // name, lore, model data and flags from getBaseItem satisfy it.
            return new RecipeChoice.ExactChoice(base);
        }

        // Fallback: allow just a raw material name
        Material mat = Material.matchMaterial(spec.toUpperCase(Locale.ROOT));
        if (mat != null) {
            return new RecipeChoice.MaterialChoice(mat);
        }

        plugin.getLogger().warning("Invalid ingredient spec in drink recipe: " + spec);
        return null;
    }
}
