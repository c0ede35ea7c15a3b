/*
 * Loads drink and alcohol definitions from drinks.yml and alcohol.yml into two maps keyed by
 * lower-cased id, and recognises items by exact material and custom model data. Consuming a
 * recognised item adds thirst through the thirst manager. For alcoholic drinks with the alcohol
 * feature on, it also raises the player's alcohol level up to a configured cap. Alcohol strength
 * and quality code travel on each item as ALC: and Q: lore lines. Pickups and inventory clicks
 * schedule a retag that rebuilds name and lore in the player's language and writes those lines
 * back.
 */
package de.zalmeria.thirstbar.drinks;

import de.zalmeria.thirstbar.ThirstPlugin;
import de.zalmeria.thirstbar.alcohol.AlcoholManager;
import de.zalmeria.thirstbar.lang.LangManager;
import de.zalmeria.thirstbar.player.PlayerData;
import de.zalmeria.thirstbar.player.PlayerDataManager;
import de.zalmeria.thirstbar.thirst.ThirstManager;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityPickupItemEvent;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.player.PlayerItemConsumeEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

/**
 * Lädt Getränke & Alkohol aus YAML-Dateien und managed:
 *
 * - drinks.yml  -> normale Getränke (nur Thirst)
 * - alcohol.yml -> alkoholische Getränke (Thirst + Alcohol)
 *
 * Features:
 * - lang-Keys (drinks.<dateiKey> beziehungsweise alcohol.<dateiKey>)
 * - individuelle Namen & Lore (aus Sprachdatei oder Fallback)
 * - CustomModelData (optional)
 * - strenges Matching (Material + CustomModelData exakt)
 * - Alkohol-Level wird in einer versteckten Lore-Zeile "ALC:<Zahl>" gespeichert
 * - bei Pickup und Inventar-Klicks werden Inventar-Items neu getaggt
 * - QualitätsCode in Lore wird beim Retag eingelesen und bleibt erhalten
 */
public class DrinkManager implements Listener {

    private final ThirstPlugin plugin;
    private final LangManager lang;
    private final PlayerDataManager pdm;
    private final ThirstManager thirstManager;

    // key -> DrinkDefinition (lowercase key)
    private final Map<String, DrinkDefinition> drinkMap = new HashMap<>();
    /**
     * Alcoholic definitions are kept apart from drinkMap so matchDrink can check them first;
     * loadAll refills both maps.
     */
    private final Map<String, DrinkDefinition> alcoholMap = new HashMap<>();

    /**
     * Collaborators are fetched once here, so the plugin must have created the language,
     * player-data and thirst managers before this manager.
     */
    public DrinkManager(ThirstPlugin plugin) {
        this.plugin = plugin;
        this.lang = plugin.getLangManager();
        this.pdm = plugin.getPlayerDataManager();
        this.thirstManager = plugin.getThirstManager();
        // Definitions load immediately, so lookups and matching work right after construction.
        loadAll();
    }

    /*
     * ---------------------------------------------------------- *
     *  Laden aus config-Dateien
     * ---------------------------------------------------------- *
     */
    public void reload() {
        // Rebuilds both maps from disk. Items already in inventories keep their old name and lore
        // until a later retag.
        loadAll();
    }

    private void loadAll() {
        // Clearing first drops ids removed from the files, and the log line then reports the fresh
        // counts.
        drinkMap.clear();
        alcoholMap.clear();
        loadDrinksFile();
        loadAlcoholFile();
        plugin.getLogger().info("Loaded " + drinkMap.size() + " drinks and " + alcoholMap.size() + " alcoholic drinks.");
    }

    private void loadDrinksFile() {
        File file = new File(plugin.getDataFolder(), "drinks.yml");
        if (!file.exists()) {
            // With replace set to false, the bundled default is written only when the file is
            // missing, so edits on disk are kept.
            plugin.saveResource("drinks.yml", false);
        }
        // loadConfiguration gives an empty config for an unreadable file, in which case no entries
        // load from it.
        YamlConfiguration cfg = YamlConfiguration.loadConfiguration(file);
        // Only top-level keys are read. A key whose value is not a section is skipped.
        for (String id : cfg.getKeys(false)) {
            ConfigurationSection sec = cfg.getConfigurationSection(id);
            if (sec == null) continue;

            // Defaults for a drink: lang key drinks.<id>, display name the raw id, material
            // POTION, model data 0, thirst 10 and size OTHER.
            String langKey = sec.getString("lang-key", "drinks." + id);
            String displayName = sec.getString("display-name", id);
            List<String> lore = sec.getStringList("lore");

            String matName = sec.getString("material", "POTION");
            // An unknown material name skips only this entry, with a warning, and the rest of the
            // file still loads.
            Material mat = Material.matchMaterial(matName);
            if (mat == null) {
                plugin.getLogger().warning("Unknown material in drinks.yml for '" + id + "': " + matName);
                continue;
            }

            int cmd = sec.getInt("custom-model-data", 0);
            int thirstRestore = sec.getInt("thirst-restore", 10);
            // Upper-cased with Locale.ROOT so parsing does not depend on the server locale; e.g.
            // 'large' is not a constant and falls back to OTHER.
            String sizeStr = sec.getString("size", "OTHER").toUpperCase(Locale.ROOT);
            DrinkDefinition.Size size;
            try {
                size = DrinkDefinition.Size.valueOf(sizeStr);
            } catch (IllegalArgumentException e) {
                size = DrinkDefinition.Size.OTHER;
            }

            DrinkDefinition def = new DrinkDefinition(
                    id,
                    langKey,
                    displayName,
                    lore,
                    mat,
                    cmd,
                    thirstRestore,
                    false, // not alcoholic
                    0,
                    size
            );
            // Ids that differ only in case share one key, and whichever entry is put last replaces
            // the earlier one.
            drinkMap.put(id.toLowerCase(Locale.ROOT), def);
        }
    }

    private void loadAlcoholFile() {
        File file = new File(plugin.getDataFolder(), "alcohol.yml");
        if (!file.exists()) {
            plugin.saveResource("alcohol.yml", false);
        }
        YamlConfiguration cfg = YamlConfiguration.loadConfiguration(file);
        for (String id : cfg.getKeys(false)) {
            ConfigurationSection sec = cfg.getConfigurationSection(id);
            if (sec == null) continue;

            String langKey = sec.getString("lang-key", "alcohol." + id);
            String displayName = sec.getString("display-name", id);
            List<String> lore = sec.getStringList("lore");

            String matName = sec.getString("material", "POTION");
            Material mat = Material.matchMaterial(matName);
            if (mat == null) {
                plugin.getLogger().warning("Unknown material in alcohol.yml for '" + id + "': " + matName);
                continue;
            }

            int cmd = sec.getInt("custom-model-data", 0);
            // Alcohol entries default to thirst 5 and drunkness 10, and their lang key defaults to
            // alcohol.<id>.
            int thirstRestore = sec.getInt("thirst-restore", 5);
            int drunkness = sec.getInt("drunkness", 10);
            String sizeStr = sec.getString("size", "OTHER").toUpperCase(Locale.ROOT);
            DrinkDefinition.Size size;
            try {
                size = DrinkDefinition.Size.valueOf(sizeStr);
            } catch (IllegalArgumentException e) {
                size = DrinkDefinition.Size.OTHER;
            }

            DrinkDefinition def = new DrinkDefinition(
                    id,
                    langKey,
                    displayName,
                    lore,
                    mat,
                    cmd,
                    thirstRestore,
                    true,
                    drunkness,
                    size
            );
            alcoholMap.put(id.toLowerCase(Locale.ROOT), def);
        }
    }

    /*
     * ---------------------------------------------------------- *
     *  Öffentliche Helfer
     * ---------------------------------------------------------- *
     */
    public DrinkDefinition getDrinkDefinitionById(String id) {
        // A null id gives null. The lookup ignores case because keys were stored lower-cased.
        if (id == null) return null;
        return drinkMap.get(id.toLowerCase(Locale.ROOT));
    }

    public DrinkDefinition getAlcoholDefinitionById(String id) {
        if (id == null) return null;
        return alcoholMap.get(id.toLowerCase(Locale.ROOT));
    }

    /**
     * Builds a fresh single item. Name and lore come from the player's language, falling back to
     * the definition's text with & colour codes turned into §.
     */
    public ItemStack createDrinkItem(Player player, DrinkDefinition def) {
        ItemStack item = new ItemStack(def.getMaterial());
        ItemMeta meta = item.getItemMeta();
        if (meta != null) {
            // Wir bauen die Pfade für name & lore
            String langKey = def.getLangKey(); // z.B. "drinks.beer"
            String category;
            String baseKey;

            // Splits the lang key into category and base key. For example, 'drinks.beer' gives
            // drinks and beer, 'brew.wine' gives brew and wine, and 'beer' without a dot is read
            // as drinks and beer.
            if (langKey.startsWith("alcohol.")) {
                category = "alcohol";
                baseKey = langKey.substring("alcohol.".length());
            } else if (langKey.startsWith("drinks.")) {
                category = "drinks";
                baseKey = langKey.substring("drinks.".length());
            } else {
                String[] parts = langKey.split("\\.", 2);
                if (parts.length == 2) {
                    category = parts[0];
                    baseKey = parts[1];
                } else {
                    category = "drinks";
                    baseKey = langKey;
                }
            }

            String namePath = category + "." + baseKey + ".name";
            String lorePath = category + "." + baseKey + ".lore";

            String name = lang.tr(player, namePath);
            // A translation equal to its own path is treated as missing, and the fallback name is
            // used instead.
            if (name.equals(namePath)) {
                name = def.getFallbackDisplayName().replace("&", "§");
            }

            List<String> loreList = new ArrayList<>();
            String playerLang = lang.getPlayerLang(player);
            // Lore is read straight from the player's language config rather than through tr. A
            // missing path yields an empty list, which selects the fallback lore.
            List<String> langLore = lang.getLangConfig(playerLang).getStringList(lorePath);

            if (langLore != null && !langLore.isEmpty()) {
                for (String line : langLore) {
                    loreList.add(line.replace("&", "§"));
                }
            } else {
                if (def.getFallbackLore() != null) {
                    for (String line : def.getFallbackLore()) {
                        loreList.add(line.replace("&", "§"));
                    }
                }
            }

            meta.setDisplayName(name);
            // Lore is only set when there is at least one line, so a drink with neither translated
            // nor fallback lore gets none.
            if (!loreList.isEmpty()) {
                meta.setLore(loreList);
            }
            // Model data is applied only when positive. Any error thrown by the setter, including
            // a missing method, is swallowed, and the item is returned without model data.
            if (def.getCustomModelData() > 0) {
                try {
                    meta.setCustomModelData(def.getCustomModelData());
                } catch (Throwable ignored) {
                }
            }

            item.setItemMeta(meta);
        }
        return item;
    }

    /**
     * Prüft, ob das gegebene ItemStack zu einer Drink- oder Alkohol-Definition gehört.
     * Matching ist strikt (Material + CustomModelData exakt).
     */
    public DrinkDefinition matchDrink(ItemStack item) {
        // Null or air gives null. itemCmd stays -1 when the item carries no model data, which
        // matchesStrict treats like 0.
        if (item == null || item.getType() == Material.AIR) return null;
        Material mat = item.getType();
        int itemCmd = -1;
        if (item.hasItemMeta() && item.getItemMeta().hasCustomModelData()) {
            itemCmd = item.getItemMeta().getCustomModelData();
        }

        // Erst Alkohol, dann normale Getränke prüfen (damit Beer nicht zu "drink" matched, wenn doppelt)
        for (DrinkDefinition def : alcoholMap.values()) {
            if (matchesStrict(def, mat, itemCmd)) return def;
        }
        // If two definitions in the same map share material and model data, which one is returned
        // depends on HashMap iteration order.
        for (DrinkDefinition def : drinkMap.values()) {
            if (matchesStrict(def, mat, itemCmd)) return def;
        }
        return null;
    }

    /**
     * Zero and negative model data are folded to -1 on both sides. So a definition with 0 matches
     * only items without model data, and a definition with 1001 matches an item with 1001 but not
     * one with none or with 1002.
     */
    private boolean matchesStrict(DrinkDefinition def, Material mat, int itemCmd) {
        if (def.getMaterial() != mat) return false;
        int defCmd = def.getCustomModelData();
        int normDefCmd = (defCmd > 0) ? defCmd : -1;
        int normItemCmd = (itemCmd > 0) ? itemCmd : -1;
        return normDefCmd == normItemCmd;
    }

    /*
     * ---------------------------------------------------------- *
     *  Trinken -> Thirst / Alkohol
     * ---------------------------------------------------------- *
     */
    @EventHandler(priority = EventPriority.NORMAL, ignoreCancelled = true)
    public void onDrink(PlayerItemConsumeEvent event) {
        // Events already cancelled are skipped. Thirst is added before the alcohol check, so it
        // applies even when the alcohol feature is off.
        Player player = event.getPlayer();
        ItemStack item = event.getItem();

        DrinkDefinition def = matchDrink(item);
        if (def == null) return;

        // Thirst einlösen (für normale Getränke UND Alkohol)
        if (def.getThirstRestore() > 0) {
            // Only positive restore values are passed on; zero or negative values add nothing.
            thirstManager.addThirst(player, def.getThirstRestore());
        }

        // Alkohol hochsetzen, wenn es ein alkoholisches Getränk ist
        if (def.isAlcoholic()) {
            AlcoholManager am = plugin.getAlcoholManager();
            // Without an alcohol manager, or with the feature off, an alcoholic drink only
            // restores thirst.
            if (am == null || !am.isAlcoholFeatureEnabled()) {
                return;
            }

            PlayerData data = pdm.getOrCreate(player.getUniqueId(), player);
            // The cap comes from alcohol.max-level, default 100. For example, current 95 plus
            // drunkness 10 gives 105, which is stored as 100. Only the upper bound is clamped, so
            // a negative ALC value lowers the level.
            int max = plugin.getConfig().getInt("alcohol.max-level", 100);
            // Read from the consumed item, so a strength written on it by a retag wins over the
            // definition's value.
            int drunkness = getEffectiveDrunknessFromItem(item, def);

            int current = data.getAlcohol();
            int newAlcohol = current + drunkness;
            if (newAlcohol > max) {
                newAlcohol = max;
            }
            data.setAlcohol(newAlcohol);
        }
    }

    /*
     * ---------------------------------------------------------- *
     *  ALC / Qualitätscode aus Item-Lore auslesen
     * ---------------------------------------------------------- *
     */
    private int getEffectiveDrunknessFromItem(ItemStack item, DrinkDefinition def) {
        // Returns the first ALC: line whose rest parses as an integer after colours are stripped.
        // For example, '§0ALC:25' gives 25, while 'ALC:x' is skipped and scanning continues. With
        // no valid line, the definition's drunkness is returned.
        if (item != null && item.hasItemMeta() && item.getItemMeta().hasLore()) {
            for (String line : item.getItemMeta().getLore()) {
                if (line == null) continue;
                String plain = ChatColor.stripColor(line).trim();
                if (plain.startsWith("ALC:")) {
                    String num = plain.substring("ALC:".length()).trim();
                    try {
                        return Integer.parseInt(num);
                    } catch (NumberFormatException ignored) {
                    }
                }
            }
        }
        return def.getDrunkness();
    }

    private String getQualityCodeFromItem(ItemStack item) {
        // Returns null without a Q: line; otherwise the rest of that line, so 'Q: gold' gives
        // GOLD.
        if (item != null && item.hasItemMeta() && item.getItemMeta().hasLore()) {
            for (String line : item.getItemMeta().getLore()) {
                if (line == null) continue;
                String plain = ChatColor.stripColor(line).trim();
                if (plain.startsWith("Q:")) {
                    // The first Q: line wins. Locale.ROOT keeps the case mapping independent of
                    // the server locale.
                    return plain.substring("Q:".length()).trim().toUpperCase(Locale.ROOT);
                }
            }
        }
        return null;
    }

    /**
     * Appends the tag lines to the item's current lore. Items without meta are returned unchanged.
     */
    private void applyAlcoholLore(ItemStack item, int effectiveDrunkness, String qualityCode, Player player) {
        if (item == null || !item.hasItemMeta()) return;
        ItemMeta meta = item.getItemMeta();
        List<String> lore = meta.hasLore() ? meta.getLore() : new ArrayList<>();
        if (lore == null) lore = new ArrayList<>();

        // Alte ALC: und Q: Zeilen entfernen
        lore.removeIf(line -> {
            if (line == null) return false;
            String plain = ChatColor.stripColor(line).trim();
            return plain.startsWith("ALC:") || plain.startsWith("Q:");
        });

        // With a quality code, the lore ends with the translated brewing.quality.<code> text, then
        // the ALC: and Q: lines; e.g. GOLD looks up brewing.quality.gold. Without a code, only the
        // ALC: line is added.
        if (qualityCode != null) {
            String qKey = "brewing.quality." + qualityCode.toLowerCase(Locale.ROOT);
            String qText = lang.tr(player, qKey);
            lore.add(qText.replace("&", "§")); // sichtbare Qualitätszeile

            // §0 is the black colour code. stripColor removes it again when the line is read back.
            lore.add("§0ALC:" + effectiveDrunkness);
            lore.add("§0Q:" + qualityCode); // versteckter QualitätsCode
        } else {
            lore.add("§0ALC:" + effectiveDrunkness);
        }

        meta.setLore(lore);
        item.setItemMeta(meta);
    }

    /*
     * ---------------------------------------------------------- *
     *  Neu taggen / aktualisieren von Items im Inventar
     * ---------------------------------------------------------- *
     */
    public void retagInventory(Player player) {
        // A null player does nothing. For every matching stack, strength and quality are read from
        // the old lore before rebuildDrinkItem replaces that lore, and are then written back on
        // alcoholic drinks.
        if (player == null) return;
        // Alle Inventar-Slots
        for (int slot = 0; slot < player.getInventory().getSize(); slot++) {
            ItemStack item = player.getInventory().getItem(slot);
            DrinkDefinition def = matchDrink(item);
            if (def != null) {
                int eff = getEffectiveDrunknessFromItem(item, def);
                String qCode = getQualityCodeFromItem(item);

                // The stack keeps its own meta, such as a potion's effects. The name and lore are
                // built anew, and the ALC/Q lines are written again.
                ItemStack newItem = rebuildDrinkItem(player, def, item);
                newItem.setAmount(item.getAmount());

                if (def.isAlcoholic()) {
                    // The rebuilt lore is fresh, so the quality line and the ALC/Q lines appear
                    // once after each retag.
                    applyAlcoholLore(newItem, eff, qCode, player);
                }
                player.getInventory().setItem(slot, newItem);
            }
        }
        // Offhand explizit
        ItemStack off = player.getInventory().getItemInOffHand();
        DrinkDefinition defOff = matchDrink(off);
        if (defOff != null) {
            int eff = getEffectiveDrunknessFromItem(off, defOff);
            String qCode = getQualityCodeFromItem(off);

            ItemStack newItem = rebuildDrinkItem(player, defOff, off);
            newItem.setAmount(off.getAmount());
            if (defOff.isAlcoholic()) {
                applyAlcoholLore(newItem, eff, qCode, player);
            }
            player.getInventory().setItemInOffHand(newItem);
        }
        // Armor explizit
        ItemStack[] armor = player.getInventory().getArmorContents();
        // The armor array is written back once, and only when at least one piece was replaced.
        boolean changed = false;
        for (int i = 0; i < armor.length; i++) {
            ItemStack piece = armor[i];
            DrinkDefinition defArmor = matchDrink(piece);
            if (defArmor != null) {
                int eff = getEffectiveDrunknessFromItem(piece, defArmor);
                String qCode = getQualityCodeFromItem(piece);

                ItemStack newItem = rebuildDrinkItem(player, defArmor, piece);
                newItem.setAmount(piece.getAmount());
                if (defArmor.isAlcoholic()) {
                    applyAlcoholLore(newItem, eff, qCode, player);
                }
                armor[i] = newItem;
                changed = true;
            }
        }
        if (changed) {
            player.getInventory().setArmorContents(armor);
        }
    }

    /** A copy of the stack with the drink's name and lore in the player's language. */
    private ItemStack rebuildDrinkItem(Player player, DrinkDefinition def, ItemStack old) {
        // Cloning keeps the stack's other meta and amount. Only display name and lore are taken
        // from a freshly built item, which drops the old ALC/Q lines until applyAlcoholLore adds
        // them again.
        ItemStack newItem = old.clone();
        ItemMeta meta = newItem.getItemMeta();
        ItemMeta fresh = createDrinkItem(player, def).getItemMeta();
        meta.setDisplayName(fresh.getDisplayName());
        meta.setLore(fresh.getLore());
        newItem.setItemMeta(meta);
        return newItem;
    }

    /*
     * ---------------------------------------------------------- *
     *  Weitere Retag-Trigger
     * ---------------------------------------------------------- *
     */
    @EventHandler(ignoreCancelled = true)
    public void onPickup(EntityPickupItemEvent event) {
        // Only player pickups of recognised drinks trigger a retag.
        if (!(event.getEntity() instanceof Player player)) return;
        ItemStack stack = event.getItem().getItemStack();
        DrinkDefinition def = matchDrink(stack);
        if (def == null) return;
        // nach Abschluss des Picks nochmal in den Retag-Durchlauf aufnehmen
        Bukkit.getScheduler().runTask(plugin, () -> retagInventory(player));
    }

    @EventHandler(ignoreCancelled = true)
    public void onInventoryClick(InventoryClickEvent event) {
        if (!(event.getWhoClicked() instanceof Player player)) return;
        ItemStack current = event.getCurrentItem();
        ItemStack cursor = event.getCursor();
        // A retag is needed when either the clicked slot's item or the cursor item is a drink.
        boolean hasDrink = (current != null && matchDrink(current) != null) ||
                (cursor != null && matchDrink(cursor) != null);
        if (!hasDrink) return;
        // Running on the next tick lets the click move the items first; the retag then covers the
        // whole inventory, not just the clicked slot.
        Bukkit.getScheduler().runTask(plugin, () -> retagInventory(player));
    }
}
