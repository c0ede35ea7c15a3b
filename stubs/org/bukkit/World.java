// Stand-in for the Bukkit server API (not the real server): only what ThirstBar calls, with plain in-memory state.
package org.bukkit;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.block.Block;
import org.bukkit.entity.ArmorStand;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Item;
import org.bukkit.inventory.ItemStack;

/** A world: blocks made on first use, and the entities in it. Sounds and particles do nothing. */
public class World {

    private final String name;
    private final Map<String, Block> blocks = new HashMap<>();
    private final List<Entity> entities = new ArrayList<>();
    private final List<Entity> saved = new ArrayList<>();

    public World(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public Block getBlockAt(int x, int y, int z) {
        return blocks.computeIfAbsent(x + "," + y + "," + z, k -> new Block(this, x, y, z));
    }

    /** The living entities; a removed one is gone. */
    public List<Entity> getEntities() {
        entities.removeIf(Entity::isDead);
        return new ArrayList<>(entities);
    }

    public <T extends Entity> List<T> getEntitiesByClass(Class<T> type) {
        List<T> out = new ArrayList<>();
        for (Entity e : getEntities()) {
            if (type.isInstance(e)) out.add(type.cast(e));
        }
        return out;
    }

    /** The chunk's entities leave the world: the persistent ones are saved with it, the others are gone. */
    public boolean unloadChunk(int x, int z) {
        for (Entity e : getEntities()) {
            if (!inChunk(e, x, z)) continue;
            entities.remove(e);
            if (e.isPersistent()) saved.add(e);
            else e.remove();
        }
        return true;
    }

    /** The entities saved with the chunk come back. */
    public void loadChunk(int x, int z) {
        for (Entity e : new ArrayList<>(saved)) {
            if (inChunk(e, x, z) && saved.remove(e)) entities.add(e);
        }
    }

    private static boolean inChunk(Entity e, int x, int z) {
        Location at = e.getLocation();
        return Math.floorDiv((int) Math.floor(at.getX()), 16) == x
                && Math.floorDiv((int) Math.floor(at.getZ()), 16) == z;
    }

    public Item dropItem(Location location, ItemStack stack) {
        Item item = new Item(location, stack.clone());
        entities.add(item);
        return item;
    }

    public Item dropItemNaturally(Location location, ItemStack stack) {
        return dropItem(location, stack);
    }

    public Entity spawnEntity(Location location, EntityType type) {
        if (type != EntityType.ARMOR_STAND) throw new IllegalArgumentException("Cannot spawn " + type);
        ArmorStand stand = new ArmorStand(location);
        entities.add(stand);
        return stand;
    }

    public void playSound(Location location, Sound sound, float volume, float pitch) {
    }

    public void spawnParticle(Particle particle, Location location, int count, double offsetX, double offsetY,
                              double offsetZ) {
    }

    public void spawnParticle(Particle particle, Location location, int count, double offsetX, double offsetY,
                              double offsetZ, double extra) {
    }
}
