package de.zalmeria.thirstbar;

import de.zalmeria.thirstbar.player.PlayerData;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.UUID;

import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerItemConsumeEvent;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.io.TempDir;

/**
 * Runs ThirstBar as the stand-in host loads it from plugin.yml, over a fresh data folder.
 */
abstract class PluginTest {

    @TempDir
    Path dataFolder;
    Server server;
    World world;
    ThirstPlugin plugin;

    /** Enables the plug-in with the bundled config.yml, changed at the given path and value pairs. */
    void start(Object... settings) throws Exception {
        configure(settings);
        // Steve and Alex have picked their language before, so no language GUI opens for them.
        write("langselected.yml", "players:\n- " + uuid("Steve") + "\n- " + uuid("Alex") + "\n");
        restart();
    }

    /** A new server over the same data folder: the plug-in is loaded and enabled again. */
    void restart() throws Exception {
        server = new Server();
        world = server.createWorld("world");
        plugin = (ThirstPlugin) server.loadPlugin(dataFolder.toFile());
        server.enablePlugin(plugin);
    }

    void stop() {
        server.disablePlugin(plugin);
    }

    /** Changes config.yml in the data folder, which starts as the bundled one. */
    void configure(Object... settings) throws Exception {
        File target = file("config.yml");
        File source = target.exists() ? target : new File(getClass().getResource("/config.yml").toURI());
        YamlConfiguration cfg = YamlConfiguration.loadConfiguration(source);
        for (int i = 0; i < settings.length; i += 2) {
            cfg.set((String) settings[i], settings[i + 1]);
        }
        cfg.save(target);
    }

    File file(String name) {
        return dataFolder.resolve(name).toFile();
    }

    void write(String name, String text) throws Exception {
        Files.createDirectories(dataFolder.resolve(name).getParent());
        Files.writeString(dataFolder.resolve(name), text);
    }

    static UUID uuid(String name) {
        return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes());
    }

    Player join(String name) {
        return server.join(name, "en_us");
    }

    PlayerData data(Player player) {
        return plugin.getPlayerDataManager().getOrCreate(player.getUniqueId(), player);
    }

    /** Runs a console command and gives back the console's answer. */
    String console(String line) {
        server.dispatchCommand(server.getConsoleSender(), line);
        List<String> out = server.getConsoleMessages();
        return out.get(out.size() - 1);
    }

    static String lastMessage(Player player) {
        List<String> messages = player.getMessages();
        return messages.isEmpty() ? null : messages.get(messages.size() - 1);
    }

    /** /thirst give of one item, which lands in the first empty slot; that stack is returned. */
    ItemStack give(Player player, String id) {
        int slot = 0;
        while (player.getInventory().getItem(slot) != null) slot++;
        console("thirst give " + player.getName() + " " + id);
        return player.getInventory().getItem(slot);
    }

    void consume(Player player, ItemStack item) {
        server.getPluginManager().callEvent(new PlayerItemConsumeEvent(player, item));
    }

    static String name(ItemStack item) {
        return item.getItemMeta().getDisplayName();
    }
}
