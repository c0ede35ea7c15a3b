// Stand-in for the Bukkit server API (not the real server): only what ThirstBar calls, with plain in-memory state.
package org.bukkit;

import org.bukkit.plugin.java.JavaPlugin;

/** A key in the plug-in's namespace, the lower-cased plug-in name. */
public final class NamespacedKey {

    private final String namespace;
    private final String key;

    /** The key may hold only lower-case letters, digits, '/', '.', '_' and '-', as on the server. */
    public NamespacedKey(JavaPlugin plugin, String key) {
        if (!key.matches("[a-z0-9/._-]+")) throw new IllegalArgumentException("Invalid key: " + key);
        this.namespace = plugin.getName().toLowerCase();
        this.key = key;
    }

    public String getKey() {
        return key;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof NamespacedKey k && namespace.equals(k.namespace) && key.equals(k.key);
    }

    @Override
    public int hashCode() {
        return toString().hashCode();
    }

    @Override
    public String toString() {
        return namespace + ":" + key;
    }
}
