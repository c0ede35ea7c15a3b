// Stand-in for the Bukkit server API (not the real server): only what ThirstBar calls, with plain in-memory state.
package org.bukkit;

import java.util.Collection;
import java.util.List;
import java.util.UUID;

import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.Recipe;
import org.bukkit.scheduler.BukkitScheduler;

/** Static access to the one running server. */
public final class Bukkit {

    private static Server server;

    private Bukkit() {
    }

    /**
     * Here each call replaces the server, whereas Bukkit throws if a server is already set.
     */
    public static void setServer(Server running) {
        server = running;
    }

    public static Server getServer() {
        return server;
    }

    public static BukkitScheduler getScheduler() {
        return server.getScheduler();
    }

    public static Collection<Player> getOnlinePlayers() {
        return server.getOnlinePlayers();
    }

    public static Player getPlayer(UUID id) {
        return server.getPlayer(id);
    }

    public static Player getPlayerExact(String name) {
        return server.getPlayerExact(name);
    }

    public static List<World> getWorlds() {
        return server.getWorlds();
    }

    public static World getWorld(String name) {
        return server.getWorld(name);
    }

    public static boolean addRecipe(Recipe recipe) {
        return server.addRecipe(recipe);
    }

    public static boolean removeRecipe(NamespacedKey key) {
        return server.removeRecipe(key);
    }

    public static Recipe getRecipe(NamespacedKey key) {
        return server.getRecipe(key);
    }

    /**
     * The holder is ignored here, whereas in Bukkit it becomes the inventory's owner.
     */
    public static Inventory createInventory(Object holder, int size, String title) {
        return new Inventory(size, title);
    }
}
