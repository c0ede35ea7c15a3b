// Stand-in for the Bukkit server API (not the real server): only what ThirstBar calls, with plain in-memory state.
package org.bukkit.entity;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;

/** An entity with health and potion effects; it is dead at 0 health. */
public class LivingEntity extends Entity {

    private double health = 20.0;
    private EntityDamageEvent lastDamageCause;
    private final Map<PotionEffectType, PotionEffect> effects = new HashMap<>();

    public LivingEntity(UUID uniqueId, Location location) {
        super(uniqueId, location);
    }

    public double getHealth() {
        return health;
    }

    public void setHealth(double health) {
        boolean wasAlive = this.health > 0;
        this.health = Math.max(0, health);
        if (wasAlive && this.health == 0) died();
    }

    /** Damage without a source, recorded with the cause CUSTOM. */
    public void damage(double amount) {
        lastDamageCause = new EntityDamageEvent(this, EntityDamageEvent.DamageCause.CUSTOM, amount);
        setHealth(health - amount);
    }

    public EntityDamageEvent getLastDamageCause() {
        return lastDamageCause;
    }

    public void setLastDamageCause(EntityDamageEvent event) {
        this.lastDamageCause = event;
    }

    protected void died() {
    }

    @Override
    public boolean isDead() {
        return super.isDead() || health <= 0;
    }

    /** Of two effects of one type, the stronger stays; the same strength is refreshed. */
    public boolean addPotionEffect(PotionEffect effect) {
        effects.merge(effect.getType(), effect, (old, added) -> added.getAmplifier() >= old.getAmplifier() ? added : old);
        return true;
    }

    public void removePotionEffect(PotionEffectType type) {
        effects.remove(type);
    }

    public PotionEffect getPotionEffect(PotionEffectType type) {
        return effects.get(type);
    }
}
