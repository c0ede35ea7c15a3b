/*
 * Builds the table of brewable drinks. reload() first reads fallback timing and quality
 * multipliers from the main config, then reads alcohol.yml and turns each enabled brew section
 * into a BrewRecipe keyed by its lowercased top-level id. Each base item entry becomes a base
 * ingredient with up to three number ranges for perfect, middle and low quality, which parseRange
 * reads. The map is refilled in place on every reload, so a reference from getRecipes() sees the
 * new contents.
 */
package de.zalmeria.thirstbar.brew;

import de.zalmeria.thirstbar.ThirstPlugin;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;

public class BrewRecipeRegistry {

    private final ThirstPlugin plugin;
    /**
     * Keyed by the lowercased top-level id, so two ids that differ only in case end up as one
     * entry, and the one read later wins.
     */
    private final Map<String, BrewRecipe> recipes = new HashMap<>();

    // Defaults aus config.yml
    private int defaultTimeSeconds;
    private double defaultPerfectMul;
    private double defaultMiddleMul;
    private double defaultLowMul;

    public BrewRecipeRegistry(ThirstPlugin plugin) {
        this.plugin = plugin;
        // Loads everything at construction, so a new instance already holds the recipes.
        reload();
    }

    public void reload() {
        // Defaults must be read first because each recipe falls back to them for time and
        // multipliers when its own keys are absent.
        loadDefaultsFromConfig();
        loadRecipesFromAlcoholFile();
    }

    private void loadDefaultsFromConfig() {
        FileConfiguration cfg = plugin.getConfig();
        this.defaultTimeSeconds = cfg.getInt("brewing.barrel.default-time-seconds", 60);
        this.defaultPerfectMul = cfg.getDouble("brewing.quality.default-multipliers.perfect", 1.0);
        this.defaultMiddleMul = cfg.getDouble("brewing.quality.default-multipliers.middle", 0.7);
        this.defaultLowMul = cfg.getDouble("brewing.quality.default-multipliers.low", 0.4);
    }

    private void loadRecipesFromAlcoholFile() {
        // Clearing first drops recipes that were removed or disabled in the file since the last
        // load.
        recipes.clear();
        File file = new File(plugin.getDataFolder(), "alcohol.yml");
        if (!file.exists()) {
            // Copies the bundled alcohol.yml into the data folder without overwriting, so the load
            // below reads either the existing file or that copy.
            plugin.saveResource("alcohol.yml", false);
        }

        YamlConfiguration cfg = YamlConfiguration.loadConfiguration(file);

        for (String id : cfg.getKeys(false)) {
            ConfigurationSection sec = cfg.getConfigurationSection(id);
            if (sec == null) continue;

            ConfigurationSection brewSec = sec.getConfigurationSection("brew");
            // A missing brew section and an enabled flag that is not true both skip the drink.
            if (brewSec == null || !brewSec.getBoolean("enabled", false)) {
                continue; // nicht brewbar
            }

            String drinkId = id.toLowerCase();

            String bottleSpec = brewSec.getString("bottle-item", "material:GLASS_BOTTLE");
            BrewRecipe.ItemSourceType bottleType;
            String bottleId;

            // Prefixes match in any case: 'Custom:Wine_Bottle' gives CUSTOM 'wine_bottle',
            // 'material:glass_bottle' gives MATERIAL 'GLASS_BOTTLE', and a bare 'glass_bottle' is
            // also read as MATERIAL 'GLASS_BOTTLE'.
            String bottleLower = bottleSpec.toLowerCase();
            if (bottleLower.startsWith("custom:")) {
                bottleType = BrewRecipe.ItemSourceType.CUSTOM;
                bottleId = bottleLower.substring("custom:".length());
            } else if (bottleLower.startsWith("material:")) {
                bottleType = BrewRecipe.ItemSourceType.MATERIAL;
                bottleId = bottleSpec.substring("material:".length()).toUpperCase();
            } else {
                bottleType = BrewRecipe.ItemSourceType.MATERIAL;
                bottleId = bottleSpec.toUpperCase();
            }

            // Without time-seconds the config default applies, which is 60 if that is unset too;
            // amount falls back to 3.
            int time = brewSec.getInt("time-seconds", defaultTimeSeconds);
            int amount = brewSec.getInt("amount", 3);
            double pMul = brewSec.getDouble("quality-multipliers.perfect", defaultPerfectMul);
            double mMul = brewSec.getDouble("quality-multipliers.middle", defaultMiddleMul);
            double lMul = brewSec.getDouble("quality-multipliers.low", defaultLowMul);

            BrewRecipe recipe = new BrewRecipe(
                    drinkId,
                    bottleType,
                    bottleId,
                    time,
                    amount,
                    pMul,
                    mMul,
                    lMul
            );

            List<Map<?, ?>> bases = brewSec.getMapList("base-items");
            // The recipe built above is dropped here when there are no base items, so it never
            // reaches the map. If the list has entries but none of them has an id, the recipe is
            // still stored, with no base ingredients.
            if (bases == null || bases.isEmpty()) {
                plugin.getLogger().warning("No base-items in brew section for '" + id + "'");
                continue;
            }

            for (Map<?, ?> map : bases) {
                Object idObj = map.get("id");
                if (idObj == null) continue;
                // String.valueOf also takes a non-text id, so a number in the YAML becomes its
                // digits and is then used as a material name.
                String baseSpec = String.valueOf(idObj);
                BrewRecipe.ItemSourceType baseType;
                String baseId;

                String baseLower = baseSpec.toLowerCase();
                if (baseLower.startsWith("custom:")) {
                    baseType = BrewRecipe.ItemSourceType.CUSTOM;
                    baseId = baseLower.substring("custom:".length());
                } else if (baseLower.startsWith("material:")) {
                    baseType = BrewRecipe.ItemSourceType.MATERIAL;
                    baseId = baseSpec.substring("material:".length()).toUpperCase();
                } else {
                    baseType = BrewRecipe.ItemSourceType.MATERIAL;
                    baseId = baseSpec.toUpperCase();
                }

                // A missing key makes map.get return null, and String.valueOf turns that into the
                // text "null", which parseRange maps back to a null range.
                BrewRecipe.IntRange perfect = parseRange(String.valueOf(map.get("perfect")));
                BrewRecipe.IntRange middle = parseRange(String.valueOf(map.get("middle")));
                BrewRecipe.IntRange low = parseRange(String.valueOf(map.get("low")));

                BrewRecipe.BaseIngredientSpec bis = new BrewRecipe.BaseIngredientSpec(
                        baseType, baseId, perfect, middle, low
                );

                recipe.addBaseIngredient(bis);
            }

            recipes.put(drinkId, recipe);
        }

        plugin.getLogger().info("Loaded " + recipes.size() + " brew recipes from alcohol.yml");
    }

    /**
     * "2-4" gives 2..4 and "3" gives 3..3. Blank or non-numeric input, or a missing bound as in
     * "2-", gives null. Because "-" is read as the separator, "-1" gives null, and with "2-4-6"
     * only the first two parts are used (2..4). Whether min is at most max is not checked.
     */
    private BrewRecipe.IntRange parseRange(String s) {
        if (s == null || s.equalsIgnoreCase("null")) return null;
        s = s.trim();
        if (s.isEmpty()) return null;
        if (s.contains("-")) {
            // The limit of -1 keeps a trailing empty part, so "2-" gives an empty second part that
            // fails parsing and is caught, where the plain split would leave no second element and
            // throw an index error.
            String[] parts = s.split("-", -1);
            try {
                int min = Integer.parseInt(parts[0].trim());
                int max = Integer.parseInt(parts[1].trim());
                return new BrewRecipe.IntRange(min, max);
            } catch (NumberFormatException e) {
                return null;
            }
        } else {
            try {
                int v = Integer.parseInt(s);
                return new BrewRecipe.IntRange(v, v);
            } catch (NumberFormatException e) {
                return null;
            }
        }
    }

    /**
     * Returns the live map, not a copy: reload() clears and refills it, and changes made by
     * callers affect later lookups.
     */
    public Map<String, BrewRecipe> getRecipes() {
        return recipes;
    }

    public BrewRecipe getByDrinkId(String drinkId) {
        // Lowercases the same way the loader does, so lookups ignore case; an unknown id gives
        // null, and a null argument throws.
        return recipes.get(drinkId.toLowerCase());
    }
}
