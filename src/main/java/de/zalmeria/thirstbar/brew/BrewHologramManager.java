/*
 * Keeps one invisible marker armor stand floating above each registered brew barrel and renames it
 * to show the barrel's state. Stands are cached by barrel location, and getOrCreateHologram
 * respawns any stand that is missing, dead or invalid, so spawn and update calls can repeat
 * without stacking stands. updateAllHolograms walks the registry's barrel locations, looks each up
 * in the supplied active brews, and picks idle, brewing-with-percent or ready text. The language
 * comes from resolveLangPlayer; with nobody online, fixed fallback strings are used.
 */
package de.zalmeria.thirstbar.brew;

import de.zalmeria.thirstbar.ThirstPlugin;
import de.zalmeria.thirstbar.drinks.DrinkDefinition;
import de.zalmeria.thirstbar.drinks.DrinkManager;
import de.zalmeria.thirstbar.lang.LangManager;

import java.util.HashMap;
import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.entity.ArmorStand;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;

public class BrewHologramManager {

    private final ThirstPlugin plugin;
    private final LangManager lang;
    private final DrinkManager drinkManager;
    private final BrewBarrelRegistry barrelRegistry;

    /**
     * Keyed by barrel block location, so updates and removals must pass an equal Location to reach
     * the same stand.
     */
    private final Map<Location, ArmorStand> holograms = new HashMap<>();
    /**
     * When set and online, this player's language wins over the brew owner's for every hologram.
     */
    private Player preferredLangPlayer = null;

    public BrewHologramManager(ThirstPlugin plugin, LangManager lang, DrinkManager drinkManager, BrewBarrelRegistry barrelRegistry) {
        this.plugin = plugin;
        this.lang = lang;
        this.drinkManager = drinkManager;
        this.barrelRegistry = barrelRegistry;
    }

    public void setPreferredLangPlayer(Player player) {
        this.preferredLangPlayer = player;
    }

    public void spawnHologramsForExistingBarrels() {
        for (Location loc : barrelRegistry.getBarrelLocations()) {
            // A null name gives a newly spawned stand the idle text and leaves an existing stand's
            // text unchanged.
            getOrCreateHologram(loc, null);
        }
    }

    public void spawnForBarrel(Location loc) {
        getOrCreateHologram(loc, null);
    }

    public void removeForBarrel(Location loc) {
        // Dropping the map entry first means a later update spawns a new stand here if the
        // location is still registered.
        ArmorStand as = holograms.remove(loc);
        if (as != null && !as.isDead()) {
            as.remove();
        }
    }

    public void updateAllHolograms(Map<Location, BrewSession> activeBrews) {
        // Taken once so every barrel in this pass is measured against the same instant.
        long now = System.currentTimeMillis();

        for (Location loc : barrelRegistry.getBarrelLocations()) {
            BrewSession session = activeBrews.get(loc);

            String text;
            if (session == null) {
                Player langPlayer = resolveLangPlayer(null);
                text = (langPlayer != null) ? lang.tr(langPlayer, "brewing.holo-idle") : "§6Barrel";
            } else {
                DrinkDefinition def = drinkManager.getAlcoholDefinitionById(session.recipe.getDrinkId());

                // getPlayer gives null for an offline owner, so the language falls through to the
                // next candidate.
                Player owner = (session.owner != null) ? Bukkit.getPlayer(session.owner) : null;
                Player langPlayer = resolveLangPlayer(owner);

                String drinkName;
                if (langPlayer != null && def != null) {
                    drinkName = BrewLangUtil.getLocalizedDrinkName(lang, langPlayer, def);
                } else if (def != null) {
                    drinkName = def.getFallbackDisplayName().replace("&", "§");
                } else {
                    drinkName = session.recipe.getDrinkId();
                }

                // Example: timeSeconds 60 with readyAt 15000 ms ahead gives total 60000 and done
                // 45000, so 75 percent; the clamp keeps the result between 0 and 100.
                if (now < session.readyAt) {
                    long total = session.recipe.getTimeSeconds() * 1000L;
                    long start = session.readyAt - total;
                    long done = now - start;

                    int percent = (int) Math.max(0, Math.min(100, Math.round((done * 100.0) / total)));

                    text = (langPlayer != null)
                            ? lang.tr(langPlayer, "brewing.holo-brewing")
                            .replace("%drink%", drinkName)
                            .replace("%percent%", String.valueOf(percent))
                            : "Braut: " + drinkName + " (" + percent + "%)";
                } else {
                    // ready
                    if (session.remainingAmount > 0) {
                        text = (langPlayer != null)
                                ? lang.tr(langPlayer, "brewing.holo-ready").replace("%drink%", drinkName)
                                : "Fertig: " + drinkName;
                    } else {
                        // leer → wie idle
                        text = (langPlayer != null)
                                ? lang.tr(langPlayer, "brewing.holo-idle")
                                : "§6Barrel";
                    }
                }
            }

            getOrCreateHologram(loc, text);
        }
    }

    /**
     * Order is preferred player, then the given fallback, then any online player; each must be
     * online, and null on an empty server makes callers use hard-coded text.
     */
    private Player resolveLangPlayer(Player fallback) {
        if (preferredLangPlayer != null && preferredLangPlayer.isOnline()) return preferredLangPlayer;
        if (fallback != null && fallback.isOnline()) return fallback;
        return getAnyOnlinePlayer();
    }

    private ArmorStand getOrCreateHologram(Location barrelLoc, String name) {
        ArmorStand as = holograms.get(barrelLoc);

        if (as == null || as.isDead() || !as.isValid()) {
            // The half-block offsets center the stand over the block, and 1.8 lifts it above the
            // barrel top.
            Location holoLoc = barrelLoc.clone().add(0.5, 1.8, 0.5);

            as = (ArmorStand) barrelLoc.getWorld().spawnEntity(holoLoc, EntityType.ARMOR_STAND);
            as.setInvisible(true);
            // Marker mode shrinks the hitbox so the stand does not get in the way of clicks on the
            // barrel.
            as.setMarker(true);
            as.setGravity(false);
            as.setSmall(true);
            as.setCustomNameVisible(true);
            // Not saved with the chunk: when it unloads the stand is gone, and the next update
            // spawns the barrel's one stand again instead of adding a second.
            as.setPersistent(false);

            String displayName = name;
            if (displayName == null) {
                Player p = resolveLangPlayer(null);
                displayName = (p != null) ? lang.tr(p, "brewing.holo-idle") : "§6Barrel";
            }
            as.setCustomName(displayName);

            holograms.put(barrelLoc, as);
            return as;
        }

        // An existing stand called with null, as from spawnForBarrel, keeps its current text.
        if (name != null) as.setCustomName(name);
        return as;
    }

    private Player getAnyOnlinePlayer() {
        // Returns whichever player the server's collection yields first, so the language chosen
        // this way is not fixed.
        for (Player p : Bukkit.getOnlinePlayers()) return p;
        return null;
    }

    public void removeAll() {
        for (ArmorStand as : holograms.values()) {
            if (as != null && !as.isDead()) as.remove();
        }
        // Clearing the cache means later spawn or update calls create every stand anew.
        holograms.clear();
    }
}
