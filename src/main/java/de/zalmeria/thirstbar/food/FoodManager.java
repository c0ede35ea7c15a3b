package de.zalmeria.thirstbar.food;

import de.zalmeria.thirstbar.ThirstPlugin;
import de.zalmeria.thirstbar.drinks.DrinkDefinition;
import de.zalmeria.thirstbar.drinks.DrinkManager;
import de.zalmeria.thirstbar.player.PlayerData;
import de.zalmeria.thirstbar.player.PlayerDataManager;
import de.zalmeria.thirstbar.thirst.ThirstManager;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.bukkit.Material;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerItemConsumeEvent;
import org.bukkit.inventory.ItemStack;

/**
 * Applies thirst modifiers to non-drink food consumption based on food.yml.
 *
 * Example food.yml (copied from the plugin resources on first run):
 *
 * apple: material: APPLE thirst-modifier: 5
 *
 * pork: material: PORKCHOP thirst-modifier: -2
 *
 * Config in config.yml: food: enabled: true default-modifier: 0  # default if
 * item not listed
 *
 * Notes: - Only affects foods that are actually eaten (PlayerItemConsumeEvent).
 * - Does NOT affect items that DrinkManager recognizes as drinks.
 */
public class FoodManager implements Listener {

    private final ThirstPlugin plugin;
    private final ThirstManager thirstManager;
    private final PlayerDataManager pdm;
    private final DrinkManager drinkManager;

    /**
     * Both values come from config.yml and are refreshed by reload().
     */
    private boolean enabled;
    private int defaultModifier;

    /**
     * One modifier per material; a later food.yml entry with the same material overwrites an
     * earlier one.
     */
    private final Map<Material, Integer> foodModifiers = new HashMap<>();

    public FoodManager(ThirstPlugin plugin) {
        this.plugin = plugin;
        this.thirstManager = plugin.getThirstManager();
        this.pdm = plugin.getPlayerDataManager();
        this.drinkManager = plugin.getDrinkManager();

        loadConfig();
        loadFoodFile();
    }

    /**
     * Reload config + food.yml.
     */
    public void reload() {
        loadConfig();
        loadFoodFile();
    }

    private void loadConfig() {
        // Food handling is on unless config.yml disables it.
        this.enabled = plugin.getConfig().getBoolean("food.enabled", true);
        this.defaultModifier = plugin.getConfig().getInt("food.default-modifier", 0);
    }

    private void loadFoodFile() {
        // Cleared first so entries removed from food.yml stop applying after reload.
        foodModifiers.clear();

        File file = new File(plugin.getDataFolder(), "food.yml");
        if (!file.exists()) {
            // First run: copy template from resources
            plugin.saveResource("food.yml", false);
        }

        YamlConfiguration cfg = YamlConfiguration.loadConfiguration(file);

        for (String key : cfg.getKeys(false)) {
            ConfigurationSection sec = cfg.getConfigurationSection(key);
            if (sec == null) {
                continue;
            }

            String matName = sec.getString("material");
            if (matName == null) {
                plugin.getLogger().warning("Missing 'material' in food.yml for '" + key + "'");
                continue;
            }

            Material mat = Material.matchMaterial(matName.toUpperCase());
            if (mat == null) {
                plugin.getLogger().warning("Unknown material in food.yml for '" + key + "': " + matName);
                continue;
            }

            // An entry without thirst-modifier gets the config default as it stood at load time.
            int modifier = sec.getInt("thirst-modifier", defaultModifier);
            foodModifiers.put(mat, modifier);
        }

        plugin.getLogger().info("Loaded " + foodModifiers.size() + " food entries from food.yml");
    }

    /**
     * Cancelled consumptions are skipped, so thirst changes only for food that is actually eaten.
     */
    @EventHandler(priority = EventPriority.NORMAL, ignoreCancelled = true)
    public void onConsume(PlayerItemConsumeEvent event) {
        if (!enabled) {
            return;
        }

        Player player = event.getPlayer();
        ItemStack item = event.getItem();
        if (item == null || item.getType() == Material.AIR) {
            return;
        }

        // If this is a configured drink, don't apply food logic.
        DrinkDefinition drink = drinkManager.matchDrink(item);
        if (drink != null) {
            return;
        }

        Material mat = item.getType();
        // Materials not listed in food.yml use the config default modifier.
        int mod = foodModifiers.getOrDefault(mat, defaultModifier);

        // If modifier is 0, ignore completely (no message, no change)
        if (mod == 0) {
            return;
        }

        PlayerData data = pdm.getOrCreate(player.getUniqueId(), player);
        int current = data.getThirst();
        int max = thirstManager.getMaxThirst();

        // Clamped to 0..max: thirst 18, modifier 5, max 20 gives 20; thirst 1, modifier -2 gives
        // 0.
        int newThirst = current + mod;
        if (newThirst > max) {
            newThirst = max;
        }
        if (newThirst < 0) {
            newThirst = 0;
        }

        data.setThirst(newThirst);
        // Refreshes the action bar at once so the player sees the new value.
        thirstManager.sendActionBar(player, data);
    }
}
