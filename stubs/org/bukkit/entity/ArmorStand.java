// Stand-in for the Bukkit server API (not the real server): only what ThirstBar calls, with plain in-memory state.
package org.bukkit.entity;

import java.util.UUID;

import org.bukkit.Location;

public class ArmorStand extends LivingEntity {

    private boolean invisible;
    private boolean marker;
    private boolean small;

    public ArmorStand(Location location) {
        super(UUID.randomUUID(), location);
    }

    public void setInvisible(boolean invisible) {
        this.invisible = invisible;
    }

    public void setMarker(boolean marker) {
        this.marker = marker;
    }

    public void setSmall(boolean small) {
        this.small = small;
    }
}
