// Stand-in for the Bukkit server API (not the real server): only what ThirstBar calls, with plain in-memory state.
package org.bukkit.event;

/** An event that a handler can cancel, so that the server does not carry it out. */
public interface Cancellable {

    boolean isCancelled();

    void setCancelled(boolean cancel);
}
