// Stand-in for the Bukkit server API (not the real server): only what ThirstBar calls, with plain in-memory state.
package org.bukkit.block;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;

/** One block of a world, with a type and a biome; a barrel keeps its container. */
public class Block {

    private final World world;
    private final int x;
    private final int y;
    private final int z;
    private Material type = Material.AIR;
    private Biome biome = Biome.PLAINS;
    private Container container;

    public Block(World world, int x, int y, int z) {
        this.world = world;
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public Location getLocation() {
        return new Location(world, x, y, z);
    }

    public Material getType() {
        return type;
    }

    public void setType(Material type) {
        this.type = type;
        if (type != Material.BARREL) container = null;
    }

    public Biome getBiome() {
        return biome;
    }

    public void setBiome(Biome biome) {
        this.biome = biome;
    }

    public BlockState getState() {
        if (type != Material.BARREL) return new BlockState();
        if (container == null) container = new Container();
        return container;
    }
}
