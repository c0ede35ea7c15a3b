/*
 * Tracks a per-player alcohol level and turns it into gameplay. A repeating task every 5 seconds
 * reads each player's level and applies potion effects by level. It may also drop vomit items and
 * kill the player by overdose, then lowers the level. A configured sobering item, drunk or
 * right-clicked, lowers the level. The death and respawn handlers swap in an overdose death
 * message and optionally reset thirst and alcohol. Configuration is copied into fields by
 * loadConfig, and the task and every handler read those same fields, so a reload takes effect on
 * their next run.
 */
package de.zalmeria.thirstbar.alcohol;

import de.zalmeria.thirstbar.ThirstPlugin;
import de.zalmeria.thirstbar.items.CustomItemManager;
import de.zalmeria.thirstbar.lang.LangManager;
import de.zalmeria.thirstbar.player.PlayerData;
import de.zalmeria.thirstbar.player.PlayerDataManager;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.World;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Item;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.inventory.InventoryPickupItemEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerItemConsumeEvent;
import org.bukkit.event.player.PlayerRespawnEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.persistence.PersistentDataType;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.util.Vector;

/**
 * Holds the configuration copy, the per-player lists of spawned vomit entities and one Random
 * shared by the timer task and the event handlers, which all run on the server main thread.
 */
public class AlcoholManager implements Listener {

    private final ThirstPlugin plugin;
    private final LangManager lang;
    private final PlayerDataManager pdm;
    private final CustomItemManager customItemManager;

    /**
     * True only when both features.alcohol-enabled and alcohol.enabled are true; the timer task
     * and both sobering handlers do nothing while it is false.
     */
    private boolean alcoholFeatureEnabled;
    private int maxLevel;
    private boolean overdoseEnabled;
    private int overdoseThreshold;
    /**
     * Probability per 5-second tick, checked only once the level has reached overdoseThreshold.
     */
    private double overdoseChance;
    /**
     * Points removed on each 5-second tick; zero or a negative value turns natural sobering off.
     */
    private int naturalSoberSpeed;
    private boolean vomitEnabled;
    /**
     * Probability per tick, checked only at level 40 or above.
     */
    private double vomitChance;
    private int vomitDespawnSeconds;
    /**
     * Clamped to at least 1 so spawnVomit's trimming loop and spawn loop always terminate with
     * room for one item.
     */
    private int vomitMaxPerPlayer;
    private int vomitAmount;
    private boolean soberingEnabled;
    /**
     * loadConfig sets at most one of soberingMaterial and soberingCustomId; isSoberingItem checks
     * the custom id first.
     */
    private Material soberingMaterial;
    private ItemStack soberingCustomItem;
    private String soberingCustomId;
    private int soberingAmount;

    private final Random random = new Random();
    /**
     * Live vomit entities per player, oldest first; used to cap how many one player has at once.
     */
    private final Map<UUID, List<Item>> vomitItems = new HashMap<>();
    /**
     * Marker stored in each vomit stack's persistent data; isVomitItem recognises vomit by this
     * key alone.
     */
    private final NamespacedKey vomitKey;

    /**
     * Managers are fetched from the plugin once here, so they must already exist when this is
     * constructed. The timer is started only here, never by reload.
     */
    public AlcoholManager(ThirstPlugin plugin) {
        this.plugin = plugin;
        this.lang = plugin.getLangManager();
        this.pdm = plugin.getPlayerDataManager();
        this.customItemManager = plugin.getCustomItemManager();
        this.vomitKey = new NamespacedKey(plugin, "vomit-item");
        loadConfig();
        startTask();
    }

    /**
     * Re-reads settings only; the running timer picks up the new values on its next run.
     */
    public void reload() {
        loadConfig();
    }

    private void loadConfig() {
        FileConfiguration cfg = plugin.getConfig();

        // features.alcohol-enabled ist der Master-Schalter
        alcoholFeatureEnabled =
                cfg.getBoolean("features.alcohol-enabled", true)
                        && cfg.getBoolean("alcohol.enabled", true);

        maxLevel = cfg.getInt("alcohol.max-level", 100);
        overdoseEnabled = cfg.getBoolean("alcohol.overdose.enabled", true);
        overdoseThreshold = cfg.getInt("alcohol.overdose.threshold", 80);
        overdoseChance = cfg.getDouble("alcohol.overdose.chance", 0.25);
        naturalSoberSpeed = cfg.getInt("alcohol.natural-sober-speed", 1);

        vomitEnabled = cfg.getBoolean("alcohol.vomit.enabled", true);
        vomitChance = cfg.getDouble("alcohol.vomit.chance", 0.25);
        vomitDespawnSeconds = cfg.getInt("alcohol.vomit.despawn-seconds", 150);
        vomitMaxPerPlayer = Math.max(1, cfg.getInt("alcohol.vomit.max-per-player", 5));
        vomitAmount = Math.max(1, cfg.getInt("alcohol.vomit.amount", 5));

        soberingEnabled = cfg.getBoolean("sobering-item.enabled", true);
        soberingAmount = cfg.getInt("sobering-item.sober-amount", 20);

        // Cleared first so that switching from a custom item to a material, or back, leaves no
        // stale matcher behind.
        soberingMaterial = null;
        soberingCustomItem = null;
        soberingCustomId = null;

        String type = cfg.getString("sobering-item.type", "material:MILK_BUCKET");
        if (type == null) {
            type = "material:MILK_BUCKET";
        }
        // The lowered copy is used only for the prefix test; the material name keeps its case,
        // since Material.matchMaterial normalises it itself.
        String lower = type.toLowerCase(Locale.ROOT);
        if (lower.startsWith("material:")) {
            String matName = type.substring("material:".length());
            soberingMaterial = Material.matchMaterial(matName);
            if (soberingMaterial == null) {
                plugin.getLogger().warning("Invalid sobering-item material: " + matName);
            }
        } else if (lower.startsWith("custom:")) {
            // The custom id is lowercased, so "custom:Hangover_Cure" gives "hangover_cure";
            // isSoberingItem compares ignoring case anyway.
            String id = lower.substring("custom:".length());
            soberingCustomId = id;
            soberingCustomItem = customItemManager.getBaseItem(id);
            // Even when the base item is missing, soberingCustomId stays set, so matching still
            // goes through matchCustomItemId.
            if (soberingCustomItem == null) {
                plugin.getLogger().warning("Sobering custom item '" + id + "' not found in customitems.yml");
            }
        } else {
            // With no prefix the whole value is a material name, e.g. "milk_bucket" becomes
            // MILK_BUCKET; an unknown name leaves the material null without a warning, and nothing
            // then counts as sobering.
            soberingMaterial = Material.matchMaterial(type.toUpperCase(Locale.ROOT));
        }
    }

    private void startTask() {
        // Runs first after 100 ticks and then every 100 ticks. Creative and spectator players are
        // skipped, so their level neither changes nor shows effects.
        Bukkit.getScheduler().runTaskTimer(plugin, () -> {
            if (!alcoholFeatureEnabled) return;
            for (Player player : Bukkit.getOnlinePlayers()) {
                if (player.getGameMode() == GameMode.CREATIVE
                        || player.getGameMode() == GameMode.SPECTATOR) {
                    continue;
                }
                tickAlcohol(player);
            }
        }, 100L, 100L); // alle 5 Sekunden
    }

    /**
     * Order per tick is effects, vomit roll, overdose roll, then decay. Example: level 85,
     * threshold 80, speed 1: blindness and the lower effects are applied, vomit may spawn, and if
     * the overdose roll fails the level becomes 84.
     */
    private void tickAlcohol(Player player) {
        PlayerData data = pdm.getOrCreate(player.getUniqueId(), player);
        int alc = data.getAlcohol();
        // A level of zero or below skips everything, including the random rolls.
        if (alc <= 0) return;

        applyDrunkEffects(player, alc);

        if (vomitEnabled && alc >= 40 && random.nextDouble() < vomitChance) {
            spawnVomit(player);
            player.sendMessage(lang.tr(player, "alcohol.vomit"));
        }

        if (overdoseEnabled && alc >= overdoseThreshold && random.nextDouble() < overdoseChance) {
            // The flag is set before the health change so that onDeath, fired by the kill, can
            // tell this death apart from others.
            data.setDeathByOverdose(true);
            player.setHealth(0.0D);
            // The level is zeroed and decay is skipped, since the player is dead.
            data.setAlcohol(0);
            return;
        }

        if (naturalSoberSpeed > 0) {
            int newAlc = alc - naturalSoberSpeed;
            // Clamped so decay never drives the level below zero, e.g. level 1 with speed 3 ends
            // at 0.
            if (newAlc < 0) newAlc = 0;
            data.setAlcohol(newAlc);
        }
    }

    /**
     * Thresholds stack, so level 60 gives nausea, both slowness effects and weakness but no
     * blindness. The 140-tick duration outlasts the 100-tick timer period, so effects stay on
     * while the level holds and end within 7 seconds after it drops below a threshold.
     */
    private void applyDrunkEffects(Player player, int alc) {
        int duration = 140; // ca. 7 Sekunden

        if (alc >= 10) {
            player.addPotionEffect(new PotionEffect(
                    PotionEffectType.CONFUSION, duration, 0, false, false
            ));
        }
        if (alc >= 25) {
            player.addPotionEffect(new PotionEffect(
                    PotionEffectType.SLOW, duration, 0, false, false
            ));
        }
        if (alc >= 50) {
            player.addPotionEffect(new PotionEffect(
                    PotionEffectType.SLOW, duration, 1, false, false
            ));
            player.addPotionEffect(new PotionEffect(
                    PotionEffectType.WEAKNESS, duration, 0, false, false
            ));
        }
        if (alc >= 75) {
            player.addPotionEffect(new PotionEffect(
                    PotionEffectType.BLINDNESS, duration, 0, false, false
            ));
        }
    }

    /**
     * Makes room first, then spawns up to vomitAmount items without passing the per-player cap.
     * Example with cap 5 and amount 5: a full list loses only its oldest item and gains one new
     * one, while an empty list gains five.
     */
    private void spawnVomit(Player player) {
        UUID uuid = player.getUniqueId();
        List<Item> list = vomitItems.computeIfAbsent(uuid, k -> new ArrayList<>());

        // Per-Player-Maximum erzwingen (älteste zuerst entfernen)
        while (list.size() >= vomitMaxPerPlayer && !list.isEmpty()) {
            // The oldest entity is index 0 because new ones are appended.
            Item old = list.remove(0);
            if (!old.isDead()) {
                old.remove();
            }
        }

        // Basis-Position im Block des Spielers, mittig
        Location base = player.getLocation().getBlock().getLocation().add(0.5D, 0.1D, 0.5D);

        for (int i = 0; i < vomitAmount && list.size() < vomitMaxPerPlayer; i++) {
            ItemStack stack = new ItemStack(Material.SOUL_SAND, 1);
            ItemMeta meta = stack.getItemMeta();
            if (meta != null) {
                meta.setDisplayName("§6Kotze");
                meta.getPersistentDataContainer().set(vomitKey, PersistentDataType.BYTE, (byte) 1);
                stack.setItemMeta(meta);
            }

            // leicht versetzt spawnen, aber auf der Bodenebene
            double offsetX = (random.nextDouble() - 0.5D) * 0.6D;
            double offsetZ = (random.nextDouble() - 0.5D) * 0.6D;
            Location dropLoc = base.clone().add(offsetX, 0.0D, offsetZ);

            Item dropped = player.getWorld().dropItem(dropLoc, stack);
            // Gravity off and zero velocity keep the item where it spawned. The maximal pickup
            // delay stops players from collecting it; hoppers are handled in onInventoryPickup.
            dropped.setGravity(false);
            dropped.setVelocity(new Vector(0, 0, 0));
            dropped.setPickupDelay(Integer.MAX_VALUE);
            list.add(dropped);

            // despawn
            Bukkit.getScheduler().runTaskLater(plugin, () -> {
                if (!dropped.isDead() && dropped.isValid()) {
                    dropped.remove();
                }
                list.remove(dropped);
            }, vomitDespawnSeconds * 20L);
        }
    }

    /**
     * Returns false when sobering is off, the stack is empty, or neither a custom id nor a
     * material was configured.
     */
    private boolean isSoberingItem(ItemStack item) {
        if (!soberingEnabled || item == null || item.getType() == Material.AIR) {
            return false;
        }
        if (soberingCustomId != null) {
            String id = customItemManager.matchCustomItemId(item);
            return id != null && id.equalsIgnoreCase(soberingCustomId);
        }
        if (soberingMaterial != null) {
            return item.getType() == soberingMaterial;
        }
        return false;
    }

    /**
     * Example: level 35 and sober amount 20 give 15, while level 10 gives 0. At level 0 nothing
     * happens and no message is sent. The event is not cancelled, so the normal consumption still
     * takes place.
     */
    @EventHandler(priority = EventPriority.NORMAL, ignoreCancelled = true)
    public void onConsume(PlayerItemConsumeEvent event) {
        if (!alcoholFeatureEnabled || !soberingEnabled) {
            return;
        }
        Player player = event.getPlayer();
        ItemStack item = event.getItem();
        if (!isSoberingItem(item)) {
            return;
        }

        PlayerData data = pdm.getOrCreate(player.getUniqueId(), player);
        int alc = data.getAlcohol();
        if (alc <= 0) {
            return;
        }

        int newAlc = alc - soberingAmount;
        if (newAlc < 0) newAlc = 0;
        data.setAlcohol(newAlc);

        player.sendMessage(lang.tr(player, "alcohol.sobered"));
    }

    /**
     * Acts only on deaths flagged by tickAlcohol. pdm.get rather than getOrCreate is used, so a
     * player without loaded data is left alone.
     */
    @EventHandler(priority = EventPriority.HIGHEST)
    public void onDeath(PlayerDeathEvent event) {
        Player player = event.getEntity();
        PlayerData data = pdm.get(player.getUniqueId());
        if (data == null) {
            return;
        }

        if (data.isDeathByOverdose()) {
            String msg = getRandomDeathMessage("overdose");
            // Fills in the player name and turns & colour codes into section-sign codes.
            msg = msg.replace("%player%", player.getName())
                    .replace("&", "§");
            event.setDeathMessage(msg);
            // Cleared so that a later, ordinary death is not reported as an overdose.
            data.setDeathByOverdose(false);

            boolean resetThirst = plugin.getConfig().getBoolean("death.reset-thirst", false);
            boolean resetAlcohol = plugin.getConfig().getBoolean("death.reset-alcohol", false);

            plugin.getLogger().info("[UltraHydration] Overdose death for " + player.getName()
                    + " BEFORE reset: thirst=" + data.getThirst() + ", alcohol=" + data.getAlcohol());

            if (resetAlcohol) {
                data.setAlcohol(0);
            }
            if (resetThirst) {
                int maxThirst = plugin.getConfig().getInt("thirst.max", 100);
                data.setThirst(maxThirst);
            }

            clearDrunkEffects(player);
            // Saved at once rather than waiting for a later save; onRespawn applies the same
            // resets again and saves once more.
            pdm.save(player.getUniqueId()); // sofort persistieren

            plugin.getLogger().info("[UltraHydration] AFTER reset: thirst=" + data.getThirst()
                    + ", alcohol=" + data.getAlcohol());
        }
    }

    /**
     * Removes these four effect types whatever their source, including ones from potions unrelated
     * to alcohol.
     */
    private void clearDrunkEffects(Player player) {
        player.removePotionEffect(PotionEffectType.CONFUSION);
        player.removePotionEffect(PotionEffectType.SLOW);
        player.removePotionEffect(PotionEffectType.WEAKNESS);
        player.removePotionEffect(PotionEffectType.BLINDNESS);
    }

    /**
     * Reads deathmessages.yml from disk on every call, so edits apply without a reload. A missing
     * or empty list for the category falls back to a built-in message, and otherwise a line is
     * picked uniformly.
     */
    private String getRandomDeathMessage(String category) {
        File file = new File(plugin.getDataFolder(), "deathmessages.yml");
        FileConfiguration cfg = YamlConfiguration.loadConfiguration(file);
        List<String> list = cfg.getStringList(category);
        if (list == null || list.isEmpty()) {
            if (category.equalsIgnoreCase("overdose")) {
                return "§c%player% died from alcohol overdose.";
            }
            return "§c%player% died.";
        }
        int idx = random.nextInt(list.size());
        return list.get(idx);
    }

    public boolean isAlcoholFeatureEnabled() {
        return alcoholFeatureEnabled;
    }
    /**
     * Runs for every respawn, not only after an overdose, and creates player data if needed.
     */
    @EventHandler(priority = EventPriority.MONITOR)
    public void onRespawn(PlayerRespawnEvent event) {
        Player player = event.getPlayer();

        PlayerData data = pdm.getOrCreate(player.getUniqueId(), player);

        boolean resetThirst = plugin.getConfig().getBoolean("death.reset-thirst", false);
        boolean resetAlcohol = plugin.getConfig().getBoolean("death.reset-alcohol", false);

        if (resetAlcohol) {
            data.setAlcohol(0);
        }
        if (resetThirst) {
            int maxThirst = plugin.getConfig().getInt("thirst.max", 100);
            data.setThirst(maxThirst);
        }

        // Rausch-Effekte entfernen
        clearDrunkEffects(player);

        pdm.save(player.getUniqueId());
    }
    /**
     * Only the marker key is checked, so any stack carrying it counts as vomit, whatever its
     * material or name.
     */
    private boolean isVomitItem(ItemStack stack) {
        if (stack == null || !stack.hasItemMeta()) {
            return false;
        }
        ItemMeta meta = stack.getItemMeta();
        PersistentDataContainer pdc = meta.getPersistentDataContainer();
        return pdc.has(vomitKey, PersistentDataType.BYTE);
    }
    /**
     * Blocks inventories that collect dropped items, such as hoppers, from taking vomit, which
     * players already cannot pick up.
     */
    @EventHandler(ignoreCancelled = true)
    public void onInventoryPickup(InventoryPickupItemEvent event) {
        ItemStack stack = event.getItem().getItemStack();
        if (isVomitItem(stack)) {
            event.setCancelled(true);
        }
    }

    // Cancelled events are not skipped: the server hands a click into the air on as cancelled.
    @EventHandler(priority = EventPriority.NORMAL)
    public void onSoberingUse(PlayerInteractEvent event) {
        if (!alcoholFeatureEnabled || !soberingEnabled) {
            return;
        }

        // Nur Haupthand, sonst wirkt es doppelt
        if (event.getHand() != EquipmentSlot.HAND) {
            return;
        }

        // Left clicks and physical actions such as pressure plates are ignored.
        Action action = event.getAction();
        if (action != Action.RIGHT_CLICK_AIR && action != Action.RIGHT_CLICK_BLOCK) {
            return;
        }

        Player player = event.getPlayer();
        // Reads the main-hand stack directly, matching the main-hand-only check above.
        ItemStack hand = player.getInventory().getItemInMainHand();
        if (hand == null || hand.getType() == Material.AIR) {
            return;
        }
        if (!isSoberingItem(hand)) {
            return;
        }

        // Same arithmetic as onConsume: the level is lowered by soberingAmount and clamped at
        // zero, and nothing happens at level 0, so no item is used up.
        PlayerData data = pdm.getOrCreate(player.getUniqueId(), player);
        int alc = data.getAlcohol();
        if (alc <= 0) {
            return;
        }

        int newAlc = alc - soberingAmount;
        if (newAlc < 0) newAlc = 0;
        data.setAlcohol(newAlc);

        player.sendMessage(lang.tr(player, "alcohol.sobered"));

        // Item wie Consumption verbrauchen
        int amount = hand.getAmount();
        if (amount <= 1) {
            player.getInventory().setItemInMainHand(null);
        } else {
            hand.setAmount(amount - 1);
            player.getInventory().setItemInMainHand(hand);
        }

        // Verhindert, dass andere Items/Blöcke reagieren
        event.setCancelled(true);
    }
    /**
     * Removes vomit in two passes: first the tracked entities, then any item in a loaded world
     * that carries the marker, which also catches ones missing from the map. Despawn tasks still
     * pending later find their entity dead and their list detached, so they change nothing.
     */
    public void removeAllVomit() {
        // 1) Aus internem Map entfernen
        for (List<Item> list : vomitItems.values()) {
            for (Item it : list) {
                if (it != null && it.isValid() && !it.isDead()) {
                    it.remove();
                }
            }
        }
        vomitItems.clear();

        // 2) Sicherheitsnetz: alle Welten durchsuchen (falls Map nicht voll war)
        for (World world : Bukkit.getWorlds()) {
            for (Item item : world.getEntitiesByClass(Item.class)) {
                ItemStack stack = item.getItemStack();
                if (isVomitItem(stack)) {
                    item.remove();
                }
            }
        }
    }

}
