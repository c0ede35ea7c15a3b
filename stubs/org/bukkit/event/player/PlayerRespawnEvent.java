// Stand-in for the Bukkit server API (not the real server): only what ThirstBar calls, with plain in-memory state.
package org.bukkit.event.player;

import org.bukkit.entity.Player;

public class PlayerRespawnEvent extends PlayerEvent {

    public PlayerRespawnEvent(Player player) {
        super(player);
    }
}
