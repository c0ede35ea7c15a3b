/*
 * Loads every .yml file in the plugin's langs folder into a map keyed by lowercase file name and
 * resolves message keys against it. A player's language code is read from and written to their
 * PlayerData through PlayerDataManager.getOrCreate, so any lookup loads or creates that player's
 * data on demand. A lookup tries the requested code first and then "en"; if neither file is
 * loaded, the key itself is returned. Each translated string has every & replaced with §, and
 * reload rebuilds the map from disk.
 */
package de.zalmeria.thirstbar.lang;

import de.zalmeria.thirstbar.ThirstPlugin;
import de.zalmeria.thirstbar.player.PlayerData;
import de.zalmeria.thirstbar.player.PlayerDataManager;

import java.io.File;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;

public class LangManager {

    private final ThirstPlugin plugin;
    /**
     * Keys are file names with ".yml" removed and lowercased (e.g. "DE.yml" becomes "de"); the map
     * is rebuilt from scratch by loadLanguages.
     */
    private final Map<String, FileConfiguration> languages = new HashMap<>();

    // Standardsprache – ohne setDefaults, nur als Fallback für fehlende Sprachen
    private final String defaultLang = "en";

    public LangManager(ThirstPlugin plugin) {
        this.plugin = plugin;
        loadLanguages();
    }

    /**
     * Lädt alle Sprachdateien aus dem Datenordner unter langs/*.yml
     */
    private void loadLanguages() {
        // Clearing first means a reload drops languages whose files were deleted since the last
        // load.
        languages.clear();

        File langFolder = new File(plugin.getDataFolder(), "langs");
        if (!langFolder.exists()) {
            // On a freshly created folder no files are found, so the map stays empty and every
            // tr/trRaw call returns its key unchanged.
            langFolder.mkdirs();
        }

        File[] files = langFolder.listFiles((dir, name) -> name.endsWith(".yml"));
        // listFiles returns null when the path is not a readable directory; the map then stays
        // empty rather than failing.
        if (files == null) {
            return;
        }

        for (File file : files) {
            FileConfiguration cfg = YamlConfiguration.loadConfiguration(file);
            String name = file.getName().replace(".yml", "").toLowerCase(Locale.ROOT);
            languages.put(name, cfg);
        }
    }

    /**
     * Lädt die Sprachdateien neu.
     */
    public void reload() {
        loadLanguages();
    }

    // ----------------------------------------------------------------
    // Interner Zugriff auf PlayerDataManager
    // ----------------------------------------------------------------

    private String getStoredLanguage(Player player) {
        PlayerDataManager pdm = plugin.getPlayerDataManager();
        // Even a pure read goes through getOrCreate, so asking for a player's language loads and
        // caches their PlayerData if it is not cached yet.
        PlayerData data = pdm.getOrCreate(player.getUniqueId(), player);
        return data.getLanguage();
    }

    // ----------------------------------------------------------------
    // Öffentliche API für andere Klassen
    // ----------------------------------------------------------------

    /**
     * Ob der Spieler bereits eine gespeicherte Sprache hat.
     */
    public boolean hasLanguage(Player player) {
        String raw = getStoredLanguage(player);
        // Whitespace-only counts as unset. PlayerDataManager.load already fills in a
        // locale-derived code or "en", so a freshly loaded player usually reports true here.
        return raw != null && !raw.trim().isEmpty();
    }

    /**
     * Effektive Sprache (mit Default-Fallback).
     */
    public String getPlayerLang(Player player) {
        String raw = getStoredLanguage(player);
        if (raw == null || raw.trim().isEmpty()) {
            return defaultLang;
        }
        // Only lowercased, not trimmed: a stored " de" would miss the map key "de" in
        // getLangConfig and fall back to "en".
        return raw.toLowerCase(Locale.ROOT);
    }

    /**
     * Sprache in der PlayerData speichern.
     */
    public void setPlayerLang(Player player, String lang) {
        if (lang == null || lang.trim().isEmpty()) {
            lang = defaultLang;
        }
        // Lowercasing keeps the code consistent with the map keys. The change lives only in the
        // cached PlayerData until PlayerDataManager.save writes it.
        lang = lang.toLowerCase(Locale.ROOT);

        PlayerDataManager pdm = plugin.getPlayerDataManager();
        PlayerData data = pdm.getOrCreate(player.getUniqueId(), player);
        data.setLanguage(lang);
    }

    /**
     * Alias für setPlayerLang.
     */
    public void setLanguage(Player player, String lang) {
        setPlayerLang(player, lang);
    }

    /**
     * FileConfiguration einer bestimmten Sprache holen (plus Fallback).
     */
    public FileConfiguration getLangConfig(String lang) {
        if (lang == null || lang.trim().isEmpty()) {
            lang = defaultLang;
        }
        lang = lang.toLowerCase(Locale.ROOT);

        // Example: "FR" becomes "fr"; without fr.yml the "en" config is returned, and without
        // en.yml as well the result is null.
        FileConfiguration cfg = languages.get(lang);
        if (cfg == null) {
            cfg = languages.get(defaultLang);
        }
        return cfg;
    }

    /**
     * Übersetzte Message mit &-Farben → § konvertiert.
     */
    public String tr(Player player, String key) {
        String lang = getPlayerLang(player);
        FileConfiguration cfg = getLangConfig(lang);

        if (cfg == null) {
            return key;
        }

        // Passing the key as the default makes a missing entry show the raw key. The replace also
        // turns literal ampersands in the text into §.
        String raw = cfg.getString(key, key);
        return raw.replace("&", "§");
    }

    /**
     * Übersetzte Message direkt für einen bestimmten Sprachcode.
     */
    public String trRaw(String lang, String key) {
        // Same lookup as tr, but for an explicit code instead of the player's stored language.
        FileConfiguration cfg = getLangConfig(lang);
        if (cfg == null) {
            return key;
        }
        String raw = cfg.getString(key, key);
        return raw.replace("&", "§");
    }
}
