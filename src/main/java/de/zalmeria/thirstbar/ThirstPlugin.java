/*
 * Plugin entry point that owns one instance of each manager and exposes them through getters to
 * the command and other code. onEnable copies bundled default files, removes leftover barrel
 * holograms from the loaded worlds, builds the managers, and registers their listeners and the
 * /thirst executor. onDisable saves player data and tears down brewing, vomit and hologram
 * entities. The static instance gives code without a plugin reference the same object once
 * onEnable has started.
 */
package de.zalmeria.thirstbar;

import de.zalmeria.thirstbar.alcohol.AlcoholManager;
import de.zalmeria.thirstbar.brew.BrewHologramManager;
import de.zalmeria.thirstbar.brew.BrewManager;
import de.zalmeria.thirstbar.crafting.CraftingManager;
import de.zalmeria.thirstbar.death.DeathResetListener;
import de.zalmeria.thirstbar.drinks.DrinkManager;
import de.zalmeria.thirstbar.drinks.DrinkRecipeManager;
import de.zalmeria.thirstbar.food.FoodManager;
import de.zalmeria.thirstbar.items.CustomItemManager;
import de.zalmeria.thirstbar.lang.LangManager;
import de.zalmeria.thirstbar.lang.LanguageSelectionManager;
import de.zalmeria.thirstbar.player.PlayerDataManager;
import de.zalmeria.thirstbar.thirst.ThirstManager;

import org.bukkit.ChatColor;
import org.bukkit.World;
import org.bukkit.entity.ArmorStand;
import org.bukkit.entity.Entity;
import org.bukkit.plugin.java.JavaPlugin;

public class ThirstPlugin extends JavaPlugin {

    /**
     * Set at the start of onEnable, so getInstance returns null before the plugin is enabled.
     */
    private static ThirstPlugin instance;

    /**
     * Kept in its own field so onDisable can remove the holograms directly after shutting down the
     * brew manager.
     */
    private BrewHologramManager brewHologramManager;

    private LangManager langManager;
    private PlayerDataManager playerDataManager;
    private ThirstManager thirstManager;
    private CustomItemManager customItemManager;
    private DrinkManager drinkManager;
    private AlcoholManager alcoholManager;
    private BrewManager brewManager;
    private CraftingManager craftingManager;
    private FoodManager foodManager;
    private LanguageSelectionManager languageSelectionManager;
    private DrinkRecipeManager drinkRecipeManager;

    @Override
    public void onEnable() {
        instance = this;

        // config.yml is written only when absent; the saveResourceSafe calls then copy the other
        // default files the same way.
        saveDefaultConfig();

        saveResourceSafe("drinks.yml");
        saveResourceSafe("alcohol.yml");
        saveResourceSafe("customitems.yml");
        saveResourceSafe("deathmessages.yml");

        // One language file per code is copied under langs/; any that are not bundled in the jar
        // are skipped.
        saveResourceSafe("langs/cn.yml");
        saveResourceSafe("langs/cz.yml");
        saveResourceSafe("langs/de.yml");
        saveResourceSafe("langs/dk.yml");
        saveResourceSafe("langs/en.yml");
        saveResourceSafe("langs/es.yml");
        saveResourceSafe("langs/fr.yml");
        saveResourceSafe("langs/jp.yml");
        saveResourceSafe("langs/nl.yml");
        saveResourceSafe("langs/no.yml");
        saveResourceSafe("langs/pl.yml");
        saveResourceSafe("langs/pt.yml");
        saveResourceSafe("langs/ru.yml");
        saveResourceSafe("langs/se.yml");
        saveResourceSafe("langs/tr.yml");
        saveResourceSafe("langs/ua.yml");

        // Cleanup alte Hologramme
        cleanupOldBarrelHolograms();

        // The managers are built after the cleanup, so holograms that the brew manager may spawn
        // while starting are not swept away by it.
        langManager = new LangManager(this);
        playerDataManager = new PlayerDataManager(this);
        thirstManager = new ThirstManager(this);
        customItemManager = new CustomItemManager(this);
        craftingManager = new CraftingManager(this);
        drinkManager = new DrinkManager(this);
        alcoholManager = new AlcoholManager(this);
        brewManager = new BrewManager(this);
        foodManager = new FoodManager(this);

        languageSelectionManager = new LanguageSelectionManager(this);

        // The one hologram manager of the barrels, which BrewManager spawns and updates them with
        brewHologramManager = brewManager.getHologramManager();

        // Listeners are registered only after every manager they belong to has been constructed.
        getServer().getPluginManager().registerEvents(languageSelectionManager, this);
        getServer().getPluginManager().registerEvents(thirstManager, this);
        getServer().getPluginManager().registerEvents(drinkManager, this);
        getServer().getPluginManager().registerEvents(alcoholManager, this);
        getServer().getPluginManager().registerEvents(brewManager, this);
        getServer().getPluginManager().registerEvents(new DeathResetListener(this), this);
        getServer().getPluginManager().registerEvents(foodManager, this);

        ThirstCommand command = new ThirstCommand(this);

        // getCommand looks up the command declared in the plugin description, and this executor
        // then receives every /thirst call.
        getCommand("thirst").setExecutor(command);

        // Created last, after the command is registered, so getDrinkRecipeManager returns null
        // until this line has run.
        drinkRecipeManager = new DrinkRecipeManager(this);

        getLogger().info("ThirstBar enabled!");
    }

    @Override
    public void onDisable() {
        // The null checks let onDisable run even if onEnable stopped before a manager was built;
        // player data is saved before any teardown.
        if (playerDataManager != null) {
            playerDataManager.saveAll();
        }

        if (brewManager != null) {
            brewManager.shutdown();
        }

        if (alcoholManager != null) {
            alcoholManager.removeAllVomit();
        }

        if (brewHologramManager != null) {
            brewHologramManager.removeAll();
        }

        getLogger().info("ThirstBar disabled!");
    }

    // ===============================================
    // RESOURCE SAVING
    // ===============================================

    private void saveResourceSafe(String path) {
        // getResource returns null when the jar lacks the file, so missing defaults are skipped
        // instead of reaching saveResource; with replace false, a file already on disk is kept.
        if (getResource(path) == null) return;
        saveResource(path, false);
    }

    // ===============================================
    // GETTERS
    // ===============================================

    public static ThirstPlugin getInstance() {
        return instance;
    }

    public LangManager getLangManager() {
        return langManager;
    }

    public PlayerDataManager getPlayerDataManager() {
        return playerDataManager;
    }

    public ThirstManager getThirstManager() {
        return thirstManager;
    }

    public CustomItemManager getCustomItemManager() {
        return customItemManager;
    }

    public DrinkManager getDrinkManager() {
        return drinkManager;
    }

    public AlcoholManager getAlcoholManager() {
        return alcoholManager;
    }

    public BrewManager getBrewManager() {
        return brewManager;
    }

    public CraftingManager getCraftingManager() {
        return craftingManager;
    }

    public FoodManager getFoodManager() {
        return foodManager;
    }

    public BrewHologramManager getBrewHologramManager() {
        return brewHologramManager;
    }

    public DrinkRecipeManager getDrinkRecipeManager() {
        return drinkRecipeManager;
    }

    // ===============================================
    // CLEANUP: ALTE BRAUFASS-HOLOGRAMME (STRIPCOLOR!)
    // ===============================================

    private void cleanupOldBarrelHolograms() {
        // Only armor stands with a custom name are checked, and color codes are stripped first, so
        // a colored name such as "§6Fass" still matches the "Fass" prefix. Stands whose names
        // start with "Fass", "Braut:" or "Fertig:" are removed.
        int removed = 0;

        for (World world : getServer().getWorlds()) {
            for (Entity e : world.getEntities()) {
                if (!(e instanceof ArmorStand as)) continue;
                String name = as.getCustomName();
                if (name == null) continue;

                String clean = ChatColor.stripColor(name);
                if (clean.startsWith("Fass") || clean.startsWith("Braut:") || clean.startsWith("Fertig:")) {
                    as.remove();
                    removed++;
                }
            }
        }

        // The count is logged on every enable, including when it is zero.
        getLogger().info("[ThirstBar] Cleaned up " + removed + " old barrel holograms on enable.");
    }

}
