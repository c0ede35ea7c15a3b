// Stand-in for the Bukkit server API (not the real server): only what ThirstBar calls, with plain in-memory state.
package org.bukkit.event.entity;

import org.bukkit.entity.Entity;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;

public class EntityDamageEvent extends Event implements Cancellable {

    public enum DamageCause {
        CUSTOM,
        FALL
    }

    private final DamageCause cause;

    /** Only the cause is kept; what was hit and how hard is not read. */
    public EntityDamageEvent(Entity damagee, DamageCause cause, double damage) {
        this.cause = cause;
    }

    public DamageCause getCause() {
        return cause;
    }
}
