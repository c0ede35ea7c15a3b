/*
 * Registers shaped crafting recipes with the server from craftings.yml. Each top-level section
 * names a result item, a three-row shape and one ingredient per symbol. Items are written as
 * 'custom:<id>', which is looked up through the CustomItemManager, as 'material:<name>', or as a
 * bare material name. The keys of added recipes are remembered so that reload() can remove exactly
 * those from the server before reading the file again. The CustomItemManager is taken from the
 * plugin once, in the constructor, and every later lookup uses that instance.
 */
package de.zalmeria.thirstbar.crafting;

import de.zalmeria.thirstbar.ThirstPlugin;
import de.zalmeria.thirstbar.items.CustomItemManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.RecipeChoice;
import org.bukkit.inventory.ShapedRecipe;

public class CraftingManager {

    private final ThirstPlugin plugin;
    private final CustomItemManager customItemManager;
    /**
     * Namespaced keys of the recipes this manager added, used by unregisterAll; a recipe that
     * failed to load is never put in it.
     */
    private final List<NamespacedKey> registeredKeys = new ArrayList<>();

    public CraftingManager(ThirstPlugin plugin) {
        this.plugin = plugin;
        this.customItemManager = plugin.getCustomItemManager();
        // Recipes are registered as soon as the manager is constructed.
        loadRecipes();
    }

    public void reload() {
        // Removing first means a recipe deleted from the file does not stay on the server after a
        // reload.
        unregisterAll();
        loadRecipes();
    }

    private void unregisterAll() {
        for (NamespacedKey key : registeredKeys) {
            Bukkit.removeRecipe(key);
        }
        registeredKeys.clear();
    }

    private void loadRecipes() {
        File file = new File(plugin.getDataFolder(), "craftings.yml");
        if (!file.exists()) {
            // Copies the bundled default into the data folder without overwriting an existing
            // file.
            plugin.saveResource("craftings.yml", false);
        }

        YamlConfiguration cfg = YamlConfiguration.loadConfiguration(file);
        for (String key : cfg.getKeys(false)) {
            ConfigurationSection sec = cfg.getConfigurationSection(key);
            if (sec == null) continue;

            String resultSpec = sec.getString("result");
            if (resultSpec == null) {
                plugin.getLogger().warning("Missing result in craftings.yml for '" + key + "'");
                continue;
            }

            ItemStack result = parseItemSpecForResult(resultSpec);
            if (result == null) {
                plugin.getLogger().warning("Invalid result in craftings.yml for '" + key + "': " + resultSpec);
                continue;
            }

            List<String> shapeList = sec.getStringList("shape");
            // getStringList gives an empty list for a missing shape, so that case is also refused
            // here.
            if (shapeList.size() != 3) {
                plugin.getLogger().warning("Shape must have 3 rows for recipe '" + key + "'");
                continue;
            }

            String row1 = shapeList.get(0);
            String row2 = shapeList.get(1);
            String row3 = shapeList.get(2);

            // The server refuses an invalid key name, rows of unequal length and a symbol that is
            // not in the shape. Such a recipe is skipped and the later ones are still loaded.
            try {
                // The key is lowercased with Locale.ROOT, so sections named 'Beer' and 'beer' map
                // to the same namespaced key, and the later one replaces the earlier on the
                // server.
                NamespacedKey nsKey = new NamespacedKey(plugin, key.toLowerCase(Locale.ROOT));
                ShapedRecipe recipe = new ShapedRecipe(nsKey, result);
                recipe.shape(row1, row2, row3);

                ConfigurationSection ingSec = sec.getConfigurationSection("ingredients");
                if (ingSec == null) {
                    plugin.getLogger().warning("Missing ingredients for recipe '" + key + "'");
                    // This continue goes to the next section from inside the try, so the success
                    // log at the end of the loop is skipped.
                    continue;
                }

                // ok records whether every symbol was read; the first bad one stops the loop, and
                // the whole recipe is left unregistered.
                boolean ok = true;
                for (String chKey : ingSec.getKeys(false)) {
                    // setIngredient takes a single char, so a YAML key such as 'AB' is refused.
                    if (chKey.length() != 1) {
                        plugin.getLogger().warning("Ingredient key must be 1 char in recipe '" + key + "': " + chKey);
                        ok = false;
                        break;
                    }
                    char c = chKey.charAt(0);
                    String spec = ingSec.getString(chKey);
                    if (spec == null || spec.isEmpty()) {
                        plugin.getLogger().warning("Empty ingredient spec for key '" + chKey + "' in recipe '" + key + "'");
                        ok = false;
                        break;
                    }

                    RecipeChoice choice = parseIngredientChoice(spec);
                    if (choice == null) {
                        plugin.getLogger().warning("Invalid ingredient '" + chKey + "' in recipe '" + key + "': " + spec);
                        ok = false;
                        break;
                    }
                    recipe.setIngredient(c, choice);
                }

                if (!ok) continue;

                // Removing the key first means adding it does not clash with a recipe already
                // registered under the same key, for example from an earlier load.
                Bukkit.removeRecipe(nsKey);
                Bukkit.addRecipe(recipe);
                registeredKeys.add(nsKey);
            } catch (IllegalArgumentException e) {
                plugin.getLogger().warning("Invalid recipe '" + key + "' in craftings.yml: " + e.getMessage());
                continue;
            }

            // Reached only when the recipe was added; every case that skips a recipe continues
            // before this line.
            plugin.getLogger().info("Registered crafting recipe: " + key);
        }
    }

    /**
     * Turns a result spec into an item stack, or null if it cannot be resolved. A custom result is
     * cloned, so the recipe gets its own stack separate from the one getBaseItem returned.
     */
    private ItemStack parseItemSpecForResult(String spec) {
        if (spec == null || spec.isEmpty()) return null;

        // Prefixes match in any case. A custom id is lowercased, and a material name is uppercased
        // and looked up with Material.matchMaterial, so 'material:oak_planks' and a bare
        // 'OAK_PLANKS' give the same item.
        String lower = spec.toLowerCase(Locale.ROOT);
        if (lower.startsWith("custom:")) {
            String id = lower.substring("custom:".length());
            ItemStack base = customItemManager.getBaseItem(id);
            if (base == null) {
                plugin.getLogger().warning("Unknown custom item id for result: " + id);
                return null;
            }
            return base.clone();
        } else if (lower.startsWith("material:")) {
            String matName = spec.substring("material:".length()).toUpperCase(Locale.ROOT);
            Material mat = Material.matchMaterial(matName);
            if (mat == null) {
                // No warning is logged here; loadRecipes logs the invalid result together with its
                // spec.
                return null;
            }
            return new ItemStack(mat);
        } else {
            Material mat = Material.matchMaterial(spec.toUpperCase(Locale.ROOT));
            if (mat == null) {
                return null;
            }
            return new ItemStack(mat);
        }
    }

    /**
     * Builds the matcher for one ingredient symbol. A custom item must match its base stack
     * exactly, through ExactChoice, while a material accepts any item of that type, through
     * MaterialChoice. An unknown id or material is logged here and gives null.
     */
    private RecipeChoice parseIngredientChoice(String spec) {
        if (spec == null) return null;

        String lower = spec.toLowerCase(Locale.ROOT);
        if (lower.startsWith("custom:")) {
            String id = lower.substring("custom:".length());
            ItemStack base = customItemManager.getBaseItem(id);
            if (base == null) {
                plugin.getLogger().warning("Unknown custom item id for ingredient: " + id);
                return null;
            }
            // ExactChoice mit der Custom-Item-Basis
            return new RecipeChoice.ExactChoice(base);
        } else if (lower.startsWith("material:")) {
            String matName = spec.substring("material:".length()).toUpperCase(Locale.ROOT);
            Material mat = Material.matchMaterial(matName);
            if (mat == null) {
                plugin.getLogger().warning("Unknown material in ingredient spec: " + matName);
                return null;
            }
            return new RecipeChoice.MaterialChoice(mat);
        } else {
            Material mat = Material.matchMaterial(spec.toUpperCase(Locale.ROOT));
            if (mat == null) {
                plugin.getLogger().warning("Unknown material in ingredient spec: " + spec);
                return null;
            }
            return new RecipeChoice.MaterialChoice(mat);
        }
    }
}
