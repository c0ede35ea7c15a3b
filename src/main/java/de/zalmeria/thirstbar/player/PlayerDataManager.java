/*
 * Keeps one PlayerData per UUID in an in-memory map, backed by one YAML file per player in the
 * playerdata folder of the data folder. load reads that file, using defaults for anything missing,
 * and always puts a new object into the map, while getOrCreate loads only on a cache miss. save
 * writes thirst, alcohol and language into the existing file, and unload saves before dropping the
 * entry. The constructor preloads every player already online.
 */
package de.zalmeria.thirstbar.player;

import de.zalmeria.thirstbar.ThirstPlugin;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.UUID;

import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;

public class PlayerDataManager {

    private final ThirstPlugin plugin;
    private final Map<UUID, PlayerData> dataMap = new HashMap<>();

    public PlayerDataManager(ThirstPlugin plugin) {
        this.plugin = plugin;

        // Spieler, die bereits online sind, beim Start laden
        for (Player p : plugin.getServer().getOnlinePlayers()) {
            load(p.getUniqueId(), p);
        }
    }

    /**
     * YAML-Datei für diesen Spieler: playerdata/<UUID>.yml im Datenordner
     */
    private File getFile(UUID uuid) {
        File folder = new File(plugin.getDataFolder(), "playerdata");
        // The folder is ensured on every path lookup, so both load and save work on a fresh data
        // folder.
        if (!folder.exists()) {
            folder.mkdirs();
        }
        return new File(folder, uuid.toString() + ".yml");
    }

    /**
     * Holt PlayerData aus dem Speicher oder erstellt ein neues Objekt
     * (ohne direkt auf die Platte zu schreiben).
     */
    public PlayerData getOrCreate(UUID uuid, Player player) {
        PlayerData data = dataMap.get(uuid);
        if (data == null) {
            // load also puts the result into the map, so later calls for this UUID hit the cache.
            data = load(uuid, player);
        }
        return data;
    }

    public PlayerData get(UUID uuid) {
        // Never loads: returns null for players that were never loaded or have been unloaded.
        return dataMap.get(uuid);
    }

    /**
     * Lädt PlayerData aus der YAML-Datei oder erzeugt Standardwerte.
     */
    public PlayerData load(UUID uuid, Player player) {
        File file = getFile(uuid);
        // A missing file yields an empty configuration, so every value below comes from its
        // default.
        YamlConfiguration cfg = YamlConfiguration.loadConfiguration(file);

        // New players start at the configured thirst.max, or 100 if that setting is absent.
        int defaultThirst = plugin.getConfig().getInt("thirst.max", 100);
        int thirst = cfg.getInt("thirst", defaultThirst);
        int alcohol = cfg.getInt("alcohol", 0);

        // Language comes from the file first, then from the client locale, and finally "en".
        String lang = cfg.getString("language", null);
        if (lang == null && player != null) {
            try {
                // Bukkit-Locale, z.B. en_US, de_de, fr_FR
                String locale = player.getLocale();
                if (locale != null && !locale.isEmpty()) {
                    // Example: "de_DE" splits into ["de", "DE"], giving "de"; "cs_cz" gives "cs",
                    // while the selection menu uses "cz", so LangManager falls back to "en" unless
                    // cs.yml exists.
                    String[] parts = locale.split("[_-]");
                    lang = parts[0].toLowerCase();
                }
            } catch (Throwable ignored) {
                // Any error while reading the locale results in "en".
                lang = "en";
            }
        }
        if (lang == null) lang = "en";

        PlayerData data = new PlayerData(thirst, alcohol, lang);
        // This replaces any cached object, so calling load for a player already loaded discards
        // their unsaved in-memory changes.
        dataMap.put(uuid, data);
        return data;
    }

    public void save(UUID uuid) {
        PlayerData data = dataMap.get(uuid);
        if (data == null) return;

        File file = getFile(uuid);
        // The existing file is loaded first so that keys not set below are kept when it is
        // rewritten.
        YamlConfiguration cfg = YamlConfiguration.loadConfiguration(file);

        cfg.set("thirst", data.getThirst());
        cfg.set("alcohol", data.getAlcohol());
        cfg.set("language", data.getLanguage());

        try {
            cfg.save(file);
        } catch (IOException e) {
            plugin.getLogger().severe("Could not save playerdata for " + uuid + ": " + e.getMessage());
        }
    }

    public void saveAll() {
        for (UUID uuid : new HashSet<>(dataMap.keySet())) {
            save(uuid);
        }
    }

    public void unload(UUID uuid) {
        // save finds the data through the map, so it must run before the entry is removed; in the
        // other order nothing would be written.
        save(uuid);
        dataMap.remove(uuid);
    }
}
