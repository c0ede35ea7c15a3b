// Stand-in for the Bukkit server API (not the real server): only what ThirstBar calls, with plain in-memory state.
package org.bukkit;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Item;
import org.bukkit.entity.Player;
import org.bukkit.event.entity.EntityPickupItemEvent;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.event.player.PlayerRespawnEvent;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.Recipe;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.yaml.snakeyaml.Yaml;

/**
 * The server. Besides the API the plug-in calls, it has the host's part: worlds, players joining
 * and leaving, loading the plug-in from plugin.yml, commands typed at the console, and ticks.
 */
public class Server {

    private final List<World> worlds = new ArrayList<>();
    private final Map<UUID, Player> online = new LinkedHashMap<>();
    private final PluginManager pluginManager = new PluginManager();
    private final BukkitScheduler scheduler = new BukkitScheduler();
    private final Map<NamespacedKey, Recipe> recipes = new LinkedHashMap<>();
    private final Map<String, PluginCommand> commands = new HashMap<>();
    private final Map<String, String> permissionDefaults = new HashMap<>();
    private final List<String> consoleMessages = new ArrayList<>();
    private final CommandSender console = new CommandSender() {
        @Override
        public void sendMessage(String message) {
            consoleMessages.add(message);
        }

        @Override
        public boolean hasPermission(String permission) {
            return true;
        }
    };

    public Server() {
        Bukkit.setServer(this);
    }

    // ---- API ----

    public PluginManager getPluginManager() {
        return pluginManager;
    }

    public BukkitScheduler getScheduler() {
        return scheduler;
    }

    public Collection<Player> getOnlinePlayers() {
        return new ArrayList<>(online.values());
    }

    public Player getPlayer(UUID id) {
        return online.get(id);
    }

    public Player getPlayerExact(String name) {
        for (Player p : online.values()) {
            if (p.getName().equalsIgnoreCase(name)) return p;
        }
        return null;
    }

    public List<World> getWorlds() {
        return new ArrayList<>(worlds);
    }

    /**
     * Only an exact name matches here, unlike the real server, which looks worlds up regardless of
     * case.
     */
    public World getWorld(String name) {
        for (World w : worlds) {
            if (w.getName().equals(name)) return w;
        }
        return null;
    }

    public boolean addRecipe(Recipe recipe) {
        return recipes.putIfAbsent(recipe.getKey(), recipe) == null;
    }

    public boolean removeRecipe(NamespacedKey key) {
        return recipes.remove(key) != null;
    }

    public Recipe getRecipe(NamespacedKey key) {
        return recipes.get(key);
    }

    public PluginCommand getPluginCommand(String name) {
        return commands.get(name.toLowerCase());
    }

    public CommandSender getConsoleSender() {
        return console;
    }

    /** A permission as plugin.yml's default gives it; one that no plug-in declares is for operators. */
    public boolean hasDefaultPermission(Player player, String permission) {
        String def = permissionDefaults.getOrDefault(permission, "op");
        return switch (def) {
            case "true" -> true;
            case "false" -> false;
            case "not op" -> !player.isOp();
            default -> player.isOp();
        };
    }

    // ---- host ----

    public World createWorld(String name) {
        World world = new World(name);
        worlds.add(world);
        return world;
    }

    public List<String> getConsoleMessages() {
        return consoleMessages;
    }

    /** Creates the plug-in named by the main of plugin.yml, with its commands and permissions. */
    public JavaPlugin loadPlugin(File dataFolder) throws Exception {
        Map<String, Object> desc;
        try (InputStream in = getClass().getClassLoader().getResourceAsStream("plugin.yml")) {
            desc = new Yaml().load(in);
        }
        JavaPlugin plugin = (JavaPlugin) Class.forName((String) desc.get("main"))
                .getDeclaredConstructor().newInstance();
        plugin.init(this, (String) desc.get("name"), dataFolder);
        Map<?, ?> cmds = (Map<?, ?>) desc.getOrDefault("commands", Map.of());
        for (Object name : cmds.keySet()) {
            commands.put(name.toString().toLowerCase(), new PluginCommand(plugin));
        }
        Map<?, ?> perms = (Map<?, ?>) desc.getOrDefault("permissions", Map.of());
        perms.forEach((name, spec) -> permissionDefaults.put(name.toString(),
                String.valueOf(((Map<?, ?>) spec).get("default"))));
        return plugin;
    }

    public void enablePlugin(JavaPlugin plugin) {
        plugin.onEnable();
    }

    public void disablePlugin(JavaPlugin plugin) {
        plugin.onDisable();
        scheduler.cancelTasks(plugin);
        pluginManager.unregisterAll(plugin);
        commands.values().removeIf(c -> c.getPlugin() == plugin);
    }

    public Player join(String name, String locale) {
        UUID id = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes());
        Player player = new Player(this, id, name, locale, new Location(worlds.get(0), 0.5, 64, 0.5));
        online.put(id, player);
        pluginManager.callEvent(new PlayerJoinEvent(player));
        return player;
    }

    public void quit(Player player) {
        pluginManager.callEvent(new PlayerQuitEvent(player));
        online.remove(player.getUniqueId());
        player.setOnline(false);
    }

    /** Runs a line typed at the console or by a player, without the slash. */
    public boolean dispatchCommand(CommandSender sender, String line) {
        String[] words = line.trim().split("\\s+");
        PluginCommand command = getPluginCommand(words[0]);
        if (command == null || command.getExecutor() == null) {
            sender.sendMessage("Unknown command. Type \"/help\" for help.");
            return false;
        }
        return command.getExecutor().onCommand(sender, command, words[0], Arrays.copyOfRange(words, 1, words.length));
    }

    public void tick(int ticks) {
        for (int i = 0; i < ticks; i++) {
            scheduler.tick();
        }
    }

    /** A click on a raw slot of the open view; unless a handler cancels it, cursor and slot swap. */
    public InventoryClickEvent click(Player player, int rawSlot) {
        InventoryView view = player.getOpenInventory();
        InventoryClickEvent event = new InventoryClickEvent(view, rawSlot);
        pluginManager.callEvent(event);
        if (!event.isCancelled()) {
            // The raw slot always indexes the top inventory here, whereas on the server raw slots
            // at or beyond the top inventory's size address the player's own inventory in the
            // lower part of the view.
            ItemStack slotItem = view.getTopInventory().getItem(rawSlot);
            view.getTopInventory().setItem(rawSlot, view.getCursor());
            view.setCursor(slotItem);
        }
        return event;
    }

    /** A player walking over an item takes it, unless its pickup delay holds or a handler cancels. */
    public boolean pickup(Player player, Item item) {
        if (item.isDead() || item.getPickupDelay() > 0) return false;
        EntityPickupItemEvent event = new EntityPickupItemEvent(player, item);
        pluginManager.callEvent(event);
        if (event.isCancelled()) return false;
        player.getInventory().addItem(item.getItemStack());
        item.remove();
        return true;
    }

    /** Called when a player's health reaches 0; the death message goes to everyone online. */
    public void killPlayer(Player player) {
        PlayerDeathEvent event = new PlayerDeathEvent(player, player.getName() + " died");
        pluginManager.callEvent(event);
        if (event.getDeathMessage() == null) return;
        consoleMessages.add(event.getDeathMessage());
        for (Player p : getOnlinePlayers()) {
            p.sendMessage(event.getDeathMessage());
        }
    }

    public void respawn(Player player) {
        player.setHealth(20.0);
        pluginManager.callEvent(new PlayerRespawnEvent(player));
    }
}
