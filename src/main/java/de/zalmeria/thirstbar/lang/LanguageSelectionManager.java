/*
 * Shows players who have not yet picked a language a chest menu of 16 fixed language codes after
 * they join, stores their choice, and reopens the menu whenever it is closed without a choice.
 * Players who have chosen are tracked as UUIDs in a set that is read from langselected.yml in the
 * constructor and rewritten whenever a new UUID is added. Each menu item carries its code in its
 * persistent data container under the key "lang-code". A click reads that code back, passes it to
 * LangManager.setPlayerLang, marks the player, and asks the drink, custom-item and hologram
 * managers, when present, to refresh. This set is separate from the language stored in PlayerData,
 * which is what LangManager.hasLanguage checks.
 */
package de.zalmeria.thirstbar.lang;

import de.zalmeria.thirstbar.ThirstPlugin;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.persistence.PersistentDataType;

/**
 * Öffnet auf Join eine GUI, damit der Spieler eine Sprache wählen kann.
 *
 * Die GUI öffnet sich nur, solange noch keine Sprache gewählt wurde.
 */
public class LanguageSelectionManager implements Listener {

    // ---- Datencontainer für Sprachoptionen ----
    private static class LangOption {
        final String code;      // z.B. de, en, fr
        final String display;   // Anzeigename
        final Material icon;    // Material für das Item

        LangOption(String code, String display, Material icon) {
            this.code = code;
            this.display = display;
            this.icon = icon;
        }
    }

    private final ThirstPlugin plugin;
    private final LangManager langManager;
    private final NamespacedKey langKey;
    /**
     * The click and close handlers recognise the menu only by this exact string, including the
     * gold colour prefix, so changing it here changes how both handlers match.
     */
    private final String GUI_TITLE = ChatColor.GOLD + "Choose your language";

    /**
     * Sammelt, welche Spieler bereits ihre Sprache gewählt haben.
     * Sobald ein Spieler hier drin ist, wird die GUI nicht mehr geöffnet.
     */
    private final Set<UUID> selectedPlayers = new HashSet<>();
    /**
     * Holds only the UUIDs of players who made a choice; the chosen codes themselves are stored
     * through PlayerData.
     */
    private final File file;

    /**
     * List order is slot order: the first option goes into slot 0, the next into slot 1, and so
     * on.
     */
    private final List<LangOption> languageOptions = new ArrayList<>();

    public LanguageSelectionManager(ThirstPlugin plugin) {
        this.plugin = plugin;
        // The LangManager is fetched once here, so the plugin must have created it before
        // constructing this manager.
        this.langManager = plugin.getLangManager();
        this.langKey = new NamespacedKey(plugin, "lang-code");

        // Datei, in der Spieler gespeichert werden, die bereits eine Sprache gewählt haben
        this.file = new File(plugin.getDataFolder(), "langselected.yml");

        // Sprachoptionen (Sprachcodes) anlegen
        initLanguageOptions();

        // Lade bereits gespeicherte Spieler
        loadSelectedPlayers();
    }

    /**
     * Initialisiert die möglichen Sprachen für die GUI.
     */
    private void initLanguageOptions() {

        languageOptions.clear();

        // Sixteen options give ((16 - 1) / 9 + 1) * 9 = 18 slots, that is two rows of nine.
        languageOptions.add(new LangOption("cn", "简体中文", Material.PAPER));
        languageOptions.add(new LangOption("cz", "Čeština", Material.PAPER));
        languageOptions.add(new LangOption("de", "Deutsch", Material.PAPER));
        languageOptions.add(new LangOption("dk", "Dansk", Material.PAPER));
        languageOptions.add(new LangOption("en", "English", Material.PAPER));
        languageOptions.add(new LangOption("es", "Español", Material.PAPER));
        languageOptions.add(new LangOption("fr", "Français", Material.PAPER));
        languageOptions.add(new LangOption("jp", "日本語", Material.PAPER));
        languageOptions.add(new LangOption("nl", "Nederlands", Material.PAPER));
        languageOptions.add(new LangOption("no", "Norsk", Material.PAPER));
        languageOptions.add(new LangOption("pl", "Polski", Material.PAPER));
        languageOptions.add(new LangOption("pt", "Português", Material.PAPER));
        languageOptions.add(new LangOption("ru", "Русский", Material.PAPER));
        languageOptions.add(new LangOption("se", "Svenska", Material.PAPER));
        languageOptions.add(new LangOption("tr", "Türkçe", Material.PAPER));
        languageOptions.add(new LangOption("ua", "Українська", Material.PAPER));
    }

    // ----------------------------------------------------------------
    // File-Handling: Welche Spieler haben schon eine Sprache gewählt?
    // ----------------------------------------------------------------

    private void loadSelectedPlayers() {
        selectedPlayers.clear();

        // With no file, nobody counts as having chosen, so every player gets the menu on their
        // next join.
        if (!file.exists()) return;

        YamlConfiguration cfg = YamlConfiguration.loadConfiguration(file);
        List<String> list = cfg.getStringList("players");
        if (list == null) return;

        for (String s : list) {
            try {
                // Malformed entries are skipped here, and because saving writes only the set, they
                // disappear from the file on the next save.
                selectedPlayers.add(UUID.fromString(s));
            } catch (IllegalArgumentException ignored) {
                // ungültige UUID einfach überspringen
            }
        }
    }

    private void saveSelectedPlayers() {
        // A fresh configuration is built, so each save replaces the whole file with the current
        // set.
        YamlConfiguration cfg = new YamlConfiguration();

        List<String> list = new ArrayList<>();
        for (UUID uuid : selectedPlayers) {
            list.add(uuid.toString());
        }

        cfg.set("players", list);

        try {
            cfg.save(file);
        } catch (IOException e) {
            plugin.getLogger().warning("Could not save langselected.yml: " + e.getMessage());
        }
    }

    private boolean hasSelectedLanguage(Player player) {
        return selectedPlayers.contains(player.getUniqueId());
    }

    private void markSelected(Player player) {
        // Set.add returns false for a UUID already present, so the file is rewritten only when a
        // new player is added.
        if (selectedPlayers.add(player.getUniqueId())) {
            saveSelectedPlayers();
        }
    }

    // ----------------------------------------------------------------
    // Join-Event: GUI öffnen
    // ----------------------------------------------------------------

    @EventHandler(priority = EventPriority.MONITOR)
    public void onJoin(PlayerJoinEvent event) {

        Player player = event.getPlayer();

        // Wenn der Spieler schon eine Sprache gewählt hat → GUI niemals erneut öffnen
        if (hasSelectedLanguage(player)) return;

        // Ein Tick später öffnen
        Bukkit.getScheduler().runTask(plugin, () -> openGui(player));
    }

    // ----------------------------------------------------------------
    // GUI bauen und anzeigen
    // ----------------------------------------------------------------

    public void openGui(Player player) {

        if (languageOptions.isEmpty()) {
            plugin.getLogger().warning("No language options configured for LanguageSelectionManager!");
            return;
        }

        int count = languageOptions.size();
        // Rounds up to whole rows of nine: 9 options give 9 slots, 10 give 18, and 16 give 18.
        int size = ((count - 1) / 9 + 1) * 9; // mindestens eine Reihe, vielfaches von 9
        Inventory inv = Bukkit.createInventory(null, size, GUI_TITLE);

        int index = 0;
        for (LangOption option : languageOptions) {
            if (index >= size) break;
            inv.setItem(index, createLangItem(option));
            index++;
        }

        player.openInventory(inv);
    }

    private ItemStack createLangItem(LangOption option) {

        ItemStack item = new ItemStack(option.icon);
        ItemMeta meta = item.getItemMeta();

        // If the item has no meta it stays untagged, and the click handler ignores it because no
        // code can be read.
        if (meta != null) {

            meta.setDisplayName(ChatColor.YELLOW + option.display);

            PersistentDataContainer pdc = meta.getPersistentDataContainer();
            // Only this tag drives the selection; the display name and lore are for the player to
            // read.
            pdc.set(langKey, PersistentDataType.STRING, option.code);

            List<String> lore = new ArrayList<>();
            lore.add(ChatColor.GRAY + "Click to use language:");
            lore.add(ChatColor.AQUA + option.code);

            meta.setLore(lore);
            item.setItemMeta(meta);
        }

        return item;
    }

    // ----------------------------------------------------------------
    // Klicks in der GUI verarbeiten
    // ----------------------------------------------------------------

    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
    public void onInventoryClick(InventoryClickEvent event) {

        if (!(event.getWhoClicked() instanceof Player player)) return;
        if (event.getView() == null) return;

        String title = event.getView().getTitle();
        if (!GUI_TITLE.equals(title)) return;

        // Niemals Items aus Sprachen-GUI zuweisen, wir reagieren nur auf Klicks
        event.setCancelled(true);

        ItemStack current = event.getCurrentItem();
        if (current == null || current.getType() == Material.AIR) return;

        ItemMeta meta = current.getItemMeta();
        if (meta == null) return;

        PersistentDataContainer pdc = meta.getPersistentDataContainer();
        // Items without the tag, such as the player's own items in the lower half, yield null and
        // are ignored.
        String code = pdc.get(langKey, PersistentDataType.STRING);
        if (code == null) return;

        // Sprache setzen
        langManager.setPlayerLang(player, code);
        // The player must be marked before closeInventory below: closing fires onInventoryClose,
        // which would otherwise find no selection and reopen the menu.
        markSelected(player);

        player.sendMessage(ChatColor.GREEN + "Language set to " + code + ".");

        // GUI schließen
        player.closeInventory();

        // Inventare + Hologramm neu übersetzen, damit Änderungen sofort sichtbar sind
        if (plugin.getDrinkManager() != null) {
            // Each refresh is skipped when the plugin has no such manager; when it runs, items and
            // holograms show the newly chosen language.
            plugin.getDrinkManager().retagInventory(player);
        }
        if (plugin.getCustomItemManager() != null) {
            plugin.getCustomItemManager().retagInventory(player);
        }
        if (plugin.getBrewHologramManager() != null) {
            plugin.getBrewHologramManager().setPreferredLangPlayer(player);
        }
    }

    // ----------------------------------------------------------------
    // Schließen der GUI → sofort wieder öffnen (solange noch keine Sprache)
    // ----------------------------------------------------------------

    @EventHandler(priority = EventPriority.MONITOR)
    public void onInventoryClose(InventoryCloseEvent event) {

        // getPlayer returns a HumanEntity, so the pattern check both filters and casts.
        if (!(event.getPlayer() instanceof Player player)) return;
        if (!GUI_TITLE.equals(event.getView().getTitle())) return;

        // Wenn der Spieler bereits eine Sprache hat: GUI darf geschlossen bleiben.
        if (hasSelectedLanguage(player)) return;

        // Solange keine Sprache gesetzt ist, im nächsten Tick erneut öffnen
        Bukkit.getScheduler().runTask(plugin, () -> openGui(player));
    }
}
