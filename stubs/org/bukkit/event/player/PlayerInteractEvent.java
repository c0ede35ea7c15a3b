// Stand-in for the Bukkit server API (not the real server): only what ThirstBar calls, with plain in-memory state.
package org.bukkit.event.player;

import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.block.Action;
import org.bukkit.inventory.EquipmentSlot;

/** A player clicking with one hand, at a block or in the air. */
public class PlayerInteractEvent extends PlayerEvent implements Cancellable {

    private final Action action;
    private final Block clickedBlock;
    private final EquipmentSlot hand;

    public PlayerInteractEvent(Player player, Action action, Block clickedBlock, EquipmentSlot hand) {
        super(player);
        this.action = action;
        this.clickedBlock = clickedBlock;
        this.hand = hand;
    }

    public Action getAction() {
        return action;
    }

    public Block getClickedBlock() {
        return clickedBlock;
    }

    public EquipmentSlot getHand() {
        return hand;
    }
}
