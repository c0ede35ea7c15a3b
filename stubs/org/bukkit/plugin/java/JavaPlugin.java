// Stand-in for the Bukkit server API (not the real server): only what ThirstBar calls, with plain in-memory state.
package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.logging.Logger;

import org.bukkit.Server;
import org.bukkit.command.PluginCommand;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;

/**
 * A plug-in, made by the host from the main of plugin.yml. Its resources are the files packed in
 * its jar, here those on its class path.
 */
public abstract class JavaPlugin {

    private Server server;
    private String name;
    private File dataFolder;
    private Logger logger;
    private FileConfiguration config;

    /** Called by the host right after it made the plug-in. */
    public final void init(Server server, String name, File dataFolder) {
        this.server = server;
        this.name = name;
        this.dataFolder = dataFolder;
        this.logger = Logger.getLogger(name);
    }

    public void onEnable() {
    }

    public void onDisable() {
    }

    public Server getServer() {
        return server;
    }

    public String getName() {
        return name;
    }

    public File getDataFolder() {
        return dataFolder;
    }

    public Logger getLogger() {
        return logger;
    }

    public InputStream getResource(String path) {
        return getClass().getClassLoader().getResourceAsStream(path);
    }

    /** Copies a resource to the data folder; an existing file stays unless replace is true. */
    public void saveResource(String path, boolean replace) {
        File out = new File(dataFolder, path);
        try (InputStream in = getResource(path)) {
            if (in == null) throw new IllegalArgumentException("The embedded resource '" + path + "' cannot be found");
            if (out.exists() && !replace) return;
            out.getParentFile().mkdirs();
            Files.write(out.toPath(), in.readAllBytes());
        } catch (IOException e) {
            logger.severe("Could not save " + out + ": " + e.getMessage());
        }
    }

    public void saveDefaultConfig() {
        if (!new File(dataFolder, "config.yml").exists()) saveResource("config.yml", false);
    }

    public FileConfiguration getConfig() {
        if (config == null) reloadConfig();
        return config;
    }

    public void reloadConfig() {
        config = YamlConfiguration.loadConfiguration(new File(dataFolder, "config.yml"));
    }

    /** Null for a command that this plug-in's plugin.yml does not declare. */
    public PluginCommand getCommand(String command) {
        PluginCommand found = server.getPluginCommand(command);
        return found != null && found.getPlugin() == this ? found : null;
    }
}
