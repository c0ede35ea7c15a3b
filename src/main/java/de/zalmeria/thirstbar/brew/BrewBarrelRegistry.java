package de.zalmeria.thirstbar.brew;

import de.zalmeria.thirstbar.ThirstPlugin;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.configuration.file.YamlConfiguration;

/**
 * Block locations of the placed brew barrels, kept in barrels.yml as "world;x;y;z" lines so that
 * they survive a restart.
 */
public class BrewBarrelRegistry {

    private final ThirstPlugin plugin;
    private final File file;
    private final Set<Location> barrels = new HashSet<>();

    public BrewBarrelRegistry(ThirstPlugin plugin) {
        this.plugin = plugin;
        this.file = new File(plugin.getDataFolder(), "barrels.yml");
        reload();
    }

    public void reload() {
        // Cleared first so the set holds exactly what the file lists.
        barrels.clear();
        YamlConfiguration cfg = YamlConfiguration.loadConfiguration(file);
        for (String line : cfg.getStringList("barrels")) {
            String[] parts = line.split(";");
            // Barrels in a world that is not loaded, or lines that do not parse, are skipped.
            World world = parts.length == 4 ? Bukkit.getWorld(parts[0]) : null;
            if (world == null) {
                plugin.getLogger().warning("Skipping brew barrel '" + line + "' in barrels.yml");
                continue;
            }
            try {
                barrels.add(new Location(world, Integer.parseInt(parts[1]), Integer.parseInt(parts[2]),
                        Integer.parseInt(parts[3])));
            } catch (NumberFormatException e) {
                plugin.getLogger().warning("Skipping brew barrel '" + line + "' in barrels.yml");
            }
        }
    }

    private void save() {
        List<String> lines = new ArrayList<>();
        for (Location loc : barrels) {
            lines.add(loc.getWorld().getName() + ";" + (int) loc.getX() + ";" + (int) loc.getY() + ";" + (int) loc.getZ());
        }
        YamlConfiguration cfg = new YamlConfiguration();
        cfg.set("barrels", lines);
        try {
            cfg.save(file);
        } catch (IOException e) {
            plugin.getLogger().severe("Could not save barrels.yml: " + e.getMessage());
        }
    }

    /**
     * The live set of block locations.
     */
    public Set<Location> getBarrelLocations() {
        return barrels;
    }

    public void addBarrel(Location loc) {
        if (barrels.add(loc)) {
            save();
        }
    }

    /**
     * Returns true when the location was registered.
     */
    public boolean removeBarrel(Location loc) {
        if (!barrels.remove(loc)) {
            return false;
        }
        save();
        return true;
    }

    public boolean isBrewBarrel(Block block) {
        return barrels.contains(block.getLocation());
    }
}
