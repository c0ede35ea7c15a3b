// Stand-in for the Bukkit server API (not the real server): only what ThirstBar calls, with plain in-memory state.
package org.bukkit.entity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.md_5.bungee.api.ChatMessageType;
import net.md_5.bungee.api.chat.BaseComponent;

import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Server;
import org.bukkit.command.CommandSender;

/** A player online on the server; what it was sent is kept for the host to read. */
public class Player extends HumanEntity implements CommandSender {

    private final Server server;
    private final String name;
    private final String locale;
    private final Map<String, Boolean> permissions = new HashMap<>();
    private final List<String> messages = new ArrayList<>();
    private final Spigot spigot = new Spigot();
    private String actionBar;
    private boolean online = true;
    private boolean op;
    private GameMode gameMode = GameMode.SURVIVAL;
    private boolean sprinting;
    private boolean sneaking;
    private boolean swimming;
    private boolean onGround = true;

    public Player(Server server, UUID uniqueId, String name, String locale, Location location) {
        super(uniqueId, location);
        this.server = server;
        this.name = name;
        this.locale = locale;
    }

    public String getName() {
        return name;
    }

    public String getLocale() {
        return locale;
    }

    @Override
    public void sendMessage(String message) {
        // Chat text is only added to a list for the host to read, whereas a Bukkit server sends it
        // to the player's client.
        messages.add(message);
    }

    /** Chat messages received, oldest first (host). */
    public List<String> getMessages() {
        return messages;
    }

    /** The last action bar text shown (host). */
    public String getActionBar() {
        return actionBar;
    }

    @Override
    public boolean hasPermission(String permission) {
        Boolean set = permissions.get(permission);
        return set != null ? set : server.hasDefaultPermission(this, permission);
    }

    /** Grants or denies a permission, over plugin.yml's default (host). */
    public void setPermission(String permission, boolean value) {
        permissions.put(permission, value);
    }

    public boolean isOp() {
        return op;
    }

    public void setOp(boolean op) {
        this.op = op;
    }

    public boolean isOnline() {
        return online;
    }

    public void setOnline(boolean online) {
        this.online = online;
    }

    public GameMode getGameMode() {
        return gameMode;
    }

    public void setGameMode(GameMode gameMode) {
        this.gameMode = gameMode;
    }

    public boolean isSprinting() {
        return sprinting;
    }

    public void setSprinting(boolean sprinting) {
        this.sprinting = sprinting;
    }

    public boolean isSneaking() {
        return sneaking;
    }

    public void setSneaking(boolean sneaking) {
        this.sneaking = sneaking;
    }

    public boolean isSwimming() {
        return swimming;
    }

    public void setSwimming(boolean swimming) {
        this.swimming = swimming;
    }

    public boolean isOnGround() {
        return onGround;
    }

    public void setOnGround(boolean onGround) {
        this.onGround = onGround;
    }

    @Override
    protected void died() {
        server.killPlayer(this);
    }

    public Spigot spigot() {
        return spigot;
    }

    public class Spigot {

        public void sendMessage(ChatMessageType position, BaseComponent... components) {
            // Only action bar text is kept here, as plain text that replaces the last one; chat
            // and system messages are dropped, whereas Spigot shows them in the player's chat.
            if (position == ChatMessageType.ACTION_BAR) actionBar = BaseComponent.toPlainText(components);
        }
    }
}
