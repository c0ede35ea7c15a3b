// Stand-in for the Bukkit server API (not the real server): only what ThirstBar calls, with plain in-memory state.
package org.bukkit.command;

import org.bukkit.plugin.java.JavaPlugin;

/** A command that plugin.yml declares, run by the executor its plug-in sets. */
public class PluginCommand extends Command {

    private final JavaPlugin plugin;
    private CommandExecutor executor;

    public PluginCommand(JavaPlugin plugin) {
        this.plugin = plugin;
    }

    public JavaPlugin getPlugin() {
        return plugin;
    }

    public void setExecutor(CommandExecutor executor) {
        this.executor = executor;
    }

    public CommandExecutor getExecutor() {
        return executor;
    }
}
