// Stand-in for the Bukkit server API (not the real server): only what ThirstBar calls, with plain in-memory state.
package org.bukkit.command;

public interface CommandSender {

    void sendMessage(String message);

    boolean hasPermission(String permission);
}
