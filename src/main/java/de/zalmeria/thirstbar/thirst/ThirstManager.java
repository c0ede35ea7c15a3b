/*
 * Tracks each online player's thirst. A repeating task lowers it according to movement, biome and
 * worn armor, and damages players who sit at zero. A second task, once per second, pushes an
 * action bar that shows thirst and, when enabled and positive, the alcohol level. The constructor
 * reads the config before starting both timers, because the thirst timer's period comes from it.
 * Join clamps stored thirst, quit unloads the player's data, and death swaps in a thirst message
 * when tickPlayer flagged the kill.
 */
package de.zalmeria.thirstbar.thirst;

import de.zalmeria.thirstbar.ThirstPlugin;
import de.zalmeria.thirstbar.lang.LangManager;
import de.zalmeria.thirstbar.player.PlayerData;
import de.zalmeria.thirstbar.player.PlayerDataManager;

import java.io.File;
import java.util.List;
import java.util.Random;

import net.md_5.bungee.api.ChatMessageType;
import net.md_5.bungee.api.chat.TextComponent;

import org.bukkit.Bukkit;
import org.bukkit.GameMode;
import org.bukkit.Material;
import org.bukkit.block.Biome;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.ItemStack;

public class ThirstManager implements Listener {

    private final ThirstPlugin plugin;
    private final LangManager lang;
    private final PlayerDataManager pdm;
    private final Random random = new Random();

    /**
     * Upper bound used for clamping on join, in tickPlayer and in addThirst, and shown as %max% in
     * the action bar.
     */
    private int maxThirst;

    // Basiswerte
    private long tickInterval;
    private double baseDecrease;
    private double idleDecrease;
    private double damagePerTick;

    // Multiplikatoren laut config.yml
    private double sprintMultiplier;
    /**
     * Every multiplier whose condition holds is applied in turn, so they compound: sprinting in a
     * desert with defaults gives 1.0 × 1.5 × 1.4 = 2.1 per tick.
     */
    private double sneakingMultiplier;
    private double swimmingMultiplier;
    private double jumpingMultiplier;
    private double desertMultiplier;

    /**
     * Both timers are scheduled here, so they run from construction until the plugin's tasks are
     * cancelled.
     */
    public ThirstManager(ThirstPlugin plugin) {
        this.plugin = plugin;
        this.lang = plugin.getLangManager();
        this.pdm = plugin.getPlayerDataManager();

        loadConfig();
        startThirstTask();
        startActionbarTask();
    }

    private void loadConfig() {
        FileConfiguration cfg = plugin.getConfig();

        maxThirst = cfg.getInt("thirst.max", 100);

        // Measured in server ticks, so the default of 200 is ten seconds at 20 ticks per second;
        // it is only read when the thirst timer is scheduled.
        tickInterval = cfg.getLong("thirst.tick-interval", 200);
        baseDecrease = cfg.getDouble("thirst.base-decrease", 1.0);
        idleDecrease = cfg.getDouble("thirst.idle-decrease", 0.05);
        damagePerTick = cfg.getDouble("thirst.damage-per-tick", 0.5);

        sprintMultiplier    = cfg.getDouble("thirst.multipliers.sprinting", 1.5);
        sneakingMultiplier  = cfg.getDouble("thirst.multipliers.sneaking", 0.8);
        swimmingMultiplier  = cfg.getDouble("thirst.multipliers.swimming", 1.3);
        jumpingMultiplier   = cfg.getDouble("thirst.multipliers.jumping", 1.2);
        desertMultiplier    = cfg.getDouble("thirst.multipliers.in-desert", 1.4);
    }

    /**
     * Re-reads rates and multipliers, but the already running thirst timer keeps the period it was
     * scheduled with.
     */
    public void reload() {
        loadConfig();
    }

    private void startThirstTask() {
        Bukkit.getScheduler().runTaskTimer(plugin, () -> {
            for (Player p : Bukkit.getOnlinePlayers()) {
                // Creative and spectator players keep their thirst unchanged, though the action
                // bar task still shows it to them.
                if (p.getGameMode() == GameMode.CREATIVE || p.getGameMode() == GameMode.SPECTATOR) continue;
                tickPlayer(p);
            }
        }, tickInterval, tickInterval);
    }

    private void startActionbarTask() {
        Bukkit.getScheduler().runTaskTimer(plugin, () -> {
            for (Player p : Bukkit.getOnlinePlayers()) {
                PlayerData data = pdm.getOrCreate(p.getUniqueId(), p);
                sendActionBar(p, data);
            }
        }, 20L, 20L);
    }

    private void tickPlayer(Player p) {
        PlayerData data = pdm.getOrCreate(p.getUniqueId(), p);

        int thirst = data.getThirst();

        boolean sprinting = p.isSprinting();
        boolean sneaking  = p.isSneaking();
        boolean swimming  = p.isSwimming();
        // Treats upward speed above 0.1 while airborne as a jump.
        boolean jumping   = p.getVelocity().getY() > 0.1 && !p.isOnGround();
        // Squared horizontal speed above 0.001 means a speed of roughly 0.032 or more counts as
        // walking.
        boolean walking   = (p.getVelocity().getX() * p.getVelocity().getX()
                + p.getVelocity().getZ() * p.getVelocity().getZ()) > 0.001;

        boolean idle = !sprinting && !sneaking && !swimming && !jumping && !walking;

        // Sneaking alone is not idle, so with defaults a sneaking player loses 1.0 × 0.8 = 0.8 per
        // tick rather than the idle 0.05.
        double decrease = idle ? idleDecrease : baseDecrease;

        // Aktivitätsmultiplikatoren
        if (sprinting) decrease *= sprintMultiplier;
        if (sneaking)  decrease *= sneakingMultiplier;
        if (swimming)  decrease *= swimmingMultiplier;
        if (jumping)   decrease *= jumpingMultiplier;

        // Biom-Effekte
        Biome biome = p.getLocation().getBlock().getBiome();
        String biomeName = biome.name().toLowerCase();
        // Substring matching on the lowercased enum name catches every biome variant whose name
        // contains either word.
        if (biomeName.contains("desert") || biomeName.contains("badlands")) {
            decrease *= desertMultiplier;
        }

        // Armor-Multiplikatoren
        FileConfiguration cfg = plugin.getConfig();
        double armorMulti = 1.0;

        // Each worn piece multiplies once, reading its material's key on every tick. LEATHER is
        // tested first, GOLD also matches GOLDEN_ item names, and pieces matching no listed
        // material leave the factor unchanged.
        for (ItemStack piece : p.getInventory().getArmorContents()) {
            if (piece == null || piece.getType() == Material.AIR) continue;

            String id = piece.getType().name();

            if (id.contains("LEATHER"))      armorMulti *= cfg.getDouble("thirst.multipliers.armor.LEATHER", 1.0);
            else if (id.contains("IRON"))    armorMulti *= cfg.getDouble("thirst.multipliers.armor.IRON", 1.0);
            else if (id.contains("GOLD"))    armorMulti *= cfg.getDouble("thirst.multipliers.armor.GOLD", 1.0);
            else if (id.contains("DIAMOND")) armorMulti *= cfg.getDouble("thirst.multipliers.armor.DIAMOND", 1.0);
            else if (id.contains("NETHERITE")) armorMulti *= cfg.getDouble("thirst.multipliers.armor.NETHERITE", 1.0);
        }

        decrease *= armorMulti;

        // Ganzzahliger Abzug; der Nachkommaanteil wird mit seiner Wahrscheinlichkeit aufgerundet
        int decreaseInt = 0;
        // The fractional part is rounded up with its own probability, so the average loss equals
        // the exact value: 2.1 becomes 3 with 10% chance and 2 otherwise. The idle 0.05 drops
        // thirst by 1 on about one tick in twenty.
        if (decrease > 0) {
            int base = (int) Math.floor(decrease);
            double remainder = decrease - base;
            decreaseInt = base;
            if (random.nextDouble() < remainder) decreaseInt++;
        }

        // The upper clamp also pulls down stored values above maxThirst, but only on ticks that
        // actually subtract.
        if (decreaseInt > 0) {
            thirst -= decreaseInt;
            if (thirst < 0) thirst = 0;
            if (thirst > maxThirst) thirst = maxThirst;
            data.setThirst(thirst);
        }

        sendActionBar(p, data);

        // Damage repeats on every tick spent at zero. The flag is set before p.damage so onDeath
        // can recognise a kill caused by this hit.
        if (thirst == 0) {
            double newHealth = p.getHealth() - damagePerTick;
            if (newHealth <= 0) {
                data.setDeathByThirst(true);
            }
            p.damage(damagePerTick);
        }
    }

    /**
     * Builds the text from translated templates with placeholders replaced, appending the alcohol
     * part after three spaces.
     */
    public void sendActionBar(Player p, PlayerData data) {
        int thirst = data.getThirst();
        String thirstPart = lang.tr(p, "thirst.actionbar")
                .replace("%current%", String.valueOf(thirst))
                .replace("%max%", String.valueOf(maxThirst));

        String actionbar = thirstPart;

        int alc = data.getAlcohol();
        if (alc > 0 && plugin.getAlcoholManager() != null
                && plugin.getAlcoholManager().isAlcoholFeatureEnabled()) {

            String alcoholPart = lang.tr(p, "alcohol.actionbar")
                    .replace("%level%", String.valueOf(alc));

            actionbar = thirstPart + "   " + alcoholPart;
        }

        p.spigot().sendMessage(ChatMessageType.ACTION_BAR, new TextComponent(actionbar));
    }

    @EventHandler
    public void onJoin(PlayerJoinEvent e) {
        Player p = e.getPlayer();
        PlayerData data = pdm.getOrCreate(p.getUniqueId(), p);

        // Stored thirst can exceed a lowered maximum, so it is capped here before first display.
        if (data.getThirst() > maxThirst) data.setThirst(maxThirst);

        sendActionBar(p, data);
    }

    @EventHandler
    public void onQuit(PlayerQuitEvent e) {
        pdm.unload(e.getPlayer().getUniqueId());
    }

    /**
     * HIGHEST priority lets this message replace ones set by lower-priority listeners. The swap
     * needs both the thirst flag and a CUSTOM last damage cause, which is what damaging by amount
     * alone produces.
     */
    @EventHandler(priority = EventPriority.HIGHEST)
    public void onDeath(PlayerDeathEvent e) {
        Player p = e.getEntity();
        PlayerData data = pdm.get(p.getUniqueId());
        if (data == null) return;

        EntityDamageEvent last = p.getLastDamageCause();

        if (data.isDeathByThirst() && last != null &&
                last.getCause() == EntityDamageEvent.DamageCause.CUSTOM) {

            String msg = getRandomDeathMessage("thirst");
            msg = msg.replace("%player%", p.getName())
                    .replace("&", "§");

            e.setDeathMessage(msg);
            data.setDeathByThirst(false);
        }
    }

    /**
     * Reloads deathmessages.yml on every call and picks a random entry; built-in fallbacks cover
     * an absent or empty list.
     */
    private String getRandomDeathMessage(String category) {
        File file = new File(plugin.getDataFolder(), "deathmessages.yml");
        FileConfiguration cfg = YamlConfiguration.loadConfiguration(file);
        List<String> list = cfg.getStringList(category);
        if (list != null && !list.isEmpty()) return list.get(random.nextInt(list.size()));
        if (category.equalsIgnoreCase("thirst")) return "§c%player% died of thirst...";
        if (category.equalsIgnoreCase("overdose")) return "§c%player% died from alcohol overdose.";
        return "§c%player% died.";
    }

    public int getMaxThirst() {
        return maxThirst;
    }

    /**
     * Only the upper bound is enforced here; the action bar is refreshed immediately rather than
     * waiting for the next second.
     */
    public void addThirst(Player p, int amount) {
        PlayerData data = pdm.getOrCreate(p.getUniqueId(), p);
        int newVal = data.getThirst() + amount;
        if (newVal > maxThirst) newVal = maxThirst;
        data.setThirst(newVal);
        sendActionBar(p, data);
    }
}
