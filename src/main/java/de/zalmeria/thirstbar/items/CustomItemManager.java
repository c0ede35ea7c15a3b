package de.zalmeria.thirstbar.items;

import de.zalmeria.thirstbar.ThirstPlugin;
import de.zalmeria.thirstbar.lang.LangManager;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.Material;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

/**
 * Zentrale Verwaltung für Custom Items, die über Custom-Model-Data im
 * Resourcepack sichtbar sind.
 *
 * customitems.yml Format:
 *
 * cola: lang-key: "custom.cola" display-name: "Cola" material: PAPER
 * custom-model-data: 1001 lore: - "&7Gekühlt und erfrischend."
 */
public class CustomItemManager {

    private final ThirstPlugin plugin;
    private final LangManager lang;

    /**
     * Keyed by lowercased id, so every lookup is case-insensitive.
     */
    private final Map<String, CustomItemDefinition> definitions = new HashMap<>();

    public CustomItemManager(ThirstPlugin plugin) {
        this.plugin = plugin;
        this.lang = plugin.getLangManager();
        load();
    }

    private void load() {
        definitions.clear();

        File file = new File(plugin.getDataFolder(), "customitems.yml");
        if (!file.exists()) {
            plugin.saveResource("customitems.yml", false);
        }

        YamlConfiguration cfg = YamlConfiguration.loadConfiguration(file);

        for (String key : cfg.getKeys(false)) {
            ConfigurationSection sec = cfg.getConfigurationSection(key);
            if (sec == null) {
                continue;
            }

            // Lowercased so "Cola" and "cola" resolve to the same definition.
            String id = key.toLowerCase();
            // Defaults: a bare key "Cola" yields id cola, lang key custom.cola, display name cola
            // and material STONE.
            String langKey = sec.getString("lang-key", "custom." + id);
            String displayName = sec.getString("display-name", id);
            List<String> lore = sec.getStringList("lore");

            String matName = sec.getString("material", "STONE");
            Material mat = Material.matchMaterial(matName);
            if (mat == null) {
                plugin.getLogger().warning("Unknown material in customitems.yml for '" + id + "': " + matName);
                continue;
            }

            // 0 marks "no model data" throughout this class.
            int cmd = sec.getInt("custom-model-data", 0);

            CustomItemDefinition def = new CustomItemDefinition(id, langKey, displayName, lore, mat, cmd);
            definitions.put(id, def);
        }

        plugin.getLogger().info("Loaded " + definitions.size() + " custom item definitions.");
    }

    public void reload() {
        load();
    }

    public CustomItemDefinition getDefinition(String id) {
        if (id == null) {
            return null;
        }
        return definitions.get(id.toLowerCase());
    }

    /**
     * Erstellt einen ItemStack mit Namen/Lore passend zur Spieler-Sprache.
     *
     * Lang-Key kann z.B. sein: - "custom.cola" → categorie: custom, key: cola -
     * "drinks.waterbottle" → categorie: drinks, key: waterbottle Wir versuchen
     * in lang-Dateien nach: [category].[key].name / [category].[key].lore Also: -
     * custom.cola.name / custom.cola.lore - drinks.cola.name / drinks.cola.lore
     */
    public ItemStack createCustomItem(Player player, String id) {
        CustomItemDefinition def = getDefinition(id);
        if (def == null) {
            return null;
        }

        ItemStack item = new ItemStack(def.getMaterial());
        ItemMeta meta = item.getItemMeta();
        if (meta != null) {
            // Split langKey in category + base (erster Punkt als Trennung)
            String langKey = def.getLangKey(); // z.B. "custom.cola" oder "drinks.cola"
            // Splits the lang key: "custom.cola" gives custom/cola, "drinks.cola" gives
            // drinks/cola, and "cola" without a dot gives custom/cola.
            String category = "custom";
            String baseKey = langKey;

            // Fall 1 – zentraler custom.-Prefix
            if (langKey.startsWith("custom.")) {
                baseKey = langKey.substring("custom.".length());
            } else if (langKey.contains(".")) {
                // Fall 2 – categorie im Namen: drinks.cola -> category=drinks, base=cola
                String[] parts = langKey.split("\\.", 2);
                category = parts[0]; // z.B. drinks
                baseKey = parts[1]; // z.B. cola
            }

            // Erwartete Lang-Keys:
            // custom.[id].name / custom.[id].lore
            // oder <category>.[id].name / <category>.[id].lore
            String namePath = category + "." + baseKey + ".name";
            String lorePath = category + "." + baseKey + ".lore";

            String name = lang.tr(player, namePath);
            // A translation counts as missing when tr returns the lookup path unchanged.
            if (name.equals(namePath)) {
                // Fallback wenn keine Übersetzung existiert → Standardname aus customitems.yml
                name = def.getFallbackDisplayName().replace("&", "§");
            }

            List<String> loreList = new ArrayList<>();

            String playerLang = lang.getPlayerLang(player);

            // Lore is read straight from the player's language file; an absent or empty list falls
            // back to customitems.yml.
            List<String> langLore = lang.getLangConfig(playerLang).getStringList(lorePath);
            if (langLore != null && !langLore.isEmpty()) {
                // Farbcodes nachziehen, falls du in YAML &-Codes nutzt
                for (String line : langLore) {
                    loreList.add(line.replace("&", "§"));
                }
            } else if (def.getFallbackLore() != null) {
                // Fallback aus customitems.yml
                for (String line : def.getFallbackLore()) {
                    loreList.add(line.replace("&", "§"));
                }
            }

            // The display name is always set, either translated or fallback, unlike lore, which is
            // left unset when empty.
            meta.setDisplayName(name);
            if (!loreList.isEmpty()) {
                meta.setLore(loreList);
            }
            if (def.getCustomModelData() > 0) {
                try {
                    meta.setCustomModelData(def.getCustomModelData());
                } catch (Throwable ignored) {
                }
            }

            // Attribute und Trankeffekte verstecken
            meta.addItemFlags(ItemFlag.HIDE_ATTRIBUTES, ItemFlag.HIDE_POTION_EFFECTS);

            item.setItemMeta(meta);
        }
        return item;
    }

    /**
     * Returns a fresh ItemStack for the given custom item id, using the
     * fallback name, lore and custom model data. This is used for
     * RecipeChoice.ExactChoice ingredients.
     */
    public ItemStack getBaseItem(String id) {
        // Built only from customitems.yml values, never translated, so the stack is the same for
        // every player and usable as an ExactChoice ingredient.
        if (id == null) {
            return null;
        }

        CustomItemDefinition def = getDefinition(id);
        if (def == null) {
            plugin.getLogger().warning("[CustomItemManager] Unknown custom item id: " + id);
            return null;
        }

        ItemStack item = new ItemStack(def.getMaterial());
        ItemMeta meta = item.getItemMeta();
        if (meta != null) {
            String display = def.getFallbackDisplayName();
            if (display != null) {
                meta.setDisplayName(display.replace("&", "§"));
            }
            List<String> fallbackLore = def.getFallbackLore();
            if (fallbackLore != null && !fallbackLore.isEmpty()) {
                List<String> colored = new ArrayList<>();
                for (String line : fallbackLore) {
                    colored.add(line.replace("&", "§"));
                }
                meta.setLore(colored);
            }

            int cmd = def.getCustomModelData();
            if (cmd > 0) {
                try {
                    meta.setCustomModelData(cmd);
                } catch (Throwable ignored) {
                }
            }

            meta.addItemFlags(ItemFlag.HIDE_ATTRIBUTES, ItemFlag.HIDE_POTION_EFFECTS);
            item.setItemMeta(meta);
        }

        return item;
    }

    /**
     * Prüft, ob ein ItemStack einem Custom-Item entspricht und gibt
     * die id zurück (z.B. "cola"), sonst null.
     *
     * Matching-Kriterien:
     * - Material identisch
     * - custom-model-data (wenn in der Definition > 0) stimmt überein
     *   (oder ist bei beiden nicht gesetzt)
     */
    public String matchCustomItemId(ItemStack item) {
        if (item == null || item.getType() == Material.AIR) {
            return null;
        }

        Material mat = item.getType();
        // -1 stands for "no model data" on the inspected item.
        int cmd = -1;

        if (item.hasItemMeta() && item.getItemMeta().hasCustomModelData()) {
            cmd = item.getItemMeta().getCustomModelData();
        }

        // Returns the first definition that matches; HashMap order is unspecified, so two
        // definitions sharing material and model data resolve to either id.
        for (CustomItemDefinition def : definitions.values()) {
            if (def.getMaterial() != mat) {
                continue;
            }

            int defCmd = def.getCustomModelData();
            // normalize "not set" as -1
            int normDefCmd = defCmd > 0 ? defCmd : -1;
            int normItemCmd = cmd > 0 ? cmd : -1;

            if (normDefCmd == normItemCmd) {
                return def.getId();
            }
        }

        return null;
    }

    /**
     * Ersetzt alle erkannten Custom Items im Inventar (inkl. Offhand und
     * Rüstung) durch neu erzeugte Items in der Sprache des Spielers.
     */
    public void retagInventory(Player player) {
        if (player == null) {
            return;
        }

        // main inventory
        for (int slot = 0; slot < player.getInventory().getSize(); slot++) {
            ItemStack item = player.getInventory().getItem(slot);
            String id = matchCustomItemId(item);
            if (id != null) {
                ItemStack newItem = createCustomItem(player, id);
                // Keeps the stack size; all other meta on the old stack is replaced by the freshly
                // built item.
                newItem.setAmount(item.getAmount());
                player.getInventory().setItem(slot, newItem);
            }
        }

        // offhand
        ItemStack off = player.getInventory().getItemInOffHand();
        String offId = matchCustomItemId(off);
        if (offId != null) {
            ItemStack newItem = createCustomItem(player, offId);
            newItem.setAmount(off.getAmount());
            player.getInventory().setItemInOffHand(newItem);
        }

        // armor
        ItemStack[] armor = player.getInventory().getArmorContents();
        // Armor is written back only when at least one piece was replaced.
        boolean changed = false;
        for (int i = 0; i < armor.length; i++) {
            ItemStack piece = armor[i];
            String aid = matchCustomItemId(piece);
            if (aid != null) {
                ItemStack newItem = createCustomItem(player, aid);
                newItem.setAmount(piece.getAmount());
                armor[i] = newItem;
                changed = true;
            }
        }
        if (changed) {
            player.getInventory().setArmorContents(armor);
        }
    }
}
