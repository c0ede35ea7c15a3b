// Stand-in for the Bukkit server API (not the real server): only what ThirstBar calls, with plain in-memory state.
package org.bukkit.command;

/** A command of the server; plugin.yml declares the plug-in's own. */
public class Command {
}
