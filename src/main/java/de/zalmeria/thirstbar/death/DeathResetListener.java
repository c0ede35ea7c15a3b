/*
 * On each player death, sets the player's stored thirst to the thirst manager's maximum and clears
 * the alcohol level and both death-cause flags. Each part can be switched off in the config. The
 * data and thirst managers are fetched once in the constructor, so the plugin must have created
 * them by then.
 */
package de.zalmeria.thirstbar.death;

import de.zalmeria.thirstbar.ThirstPlugin;
import de.zalmeria.thirstbar.player.PlayerData;
import de.zalmeria.thirstbar.player.PlayerDataManager;
import de.zalmeria.thirstbar.thirst.ThirstManager;

import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.PlayerDeathEvent;

/**
 * Handhabt alles, was direkt mit dem Tod des Spielers zu tun hat:
 *
 *  - Thirst-Reset beim Tod
 *  - Alcohol-Reset beim Tod
 */
public class DeathResetListener implements Listener {

    private final ThirstPlugin plugin;
    private final PlayerDataManager pdm;
    private final ThirstManager thirstManager;

    public DeathResetListener(ThirstPlugin plugin) {
        this.plugin = plugin;
        this.pdm = plugin.getPlayerDataManager();
        this.thirstManager = plugin.getThirstManager();
    }

    /**
     * MONITOR priority runs after all other handlers. The event itself is left alone and only the
     * plugin's player data changes.
     */
    @EventHandler(priority = EventPriority.MONITOR)
    public void onDeath(PlayerDeathEvent event) {
        Player player = event.getEntity();
        PlayerData data = pdm.getOrCreate(player.getUniqueId(), player);

        FileConfiguration cfg = plugin.getConfig();
        // Both switches default to true when their keys are absent.
        boolean resetThirst = cfg.getBoolean("death.reset-thirst", true);
        boolean resetAlcohol = cfg.getBoolean("death.reset-alcohol", true);

        if (resetThirst) {
            int max = thirstManager.getMaxThirst();
            data.setThirst(max);
        }

        // The overdose and thirst death flags are cleared under the alcohol switch. With
        // reset-alcohol false, both flags stay as they were even when thirst is reset.
        if (resetAlcohol) {
            data.setAlcohol(0);
            data.setDeathByOverdose(false);
            data.setDeathByThirst(false);
        }
    }
}
