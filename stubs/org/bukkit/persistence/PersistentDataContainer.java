// Stand-in for the Bukkit server API (not the real server): only what ThirstBar calls, with plain in-memory state.
package org.bukkit.persistence;

import java.util.HashMap;
import java.util.Map;

import org.bukkit.NamespacedKey;

/** Values a plug-in keeps on an item under its own keys. */
public class PersistentDataContainer {

    private final Map<NamespacedKey, Object> values = new HashMap<>();

    public <T> void set(NamespacedKey key, PersistentDataType<T> type, T value) {
        values.put(key, value);
    }

    public <T> T get(NamespacedKey key, PersistentDataType<T> type) {
        Object value = values.get(key);
        return type.getType().isInstance(value) ? type.getType().cast(value) : null;
    }

    public <T> boolean has(NamespacedKey key, PersistentDataType<T> type) {
        return get(key, type) != null;
    }

    public PersistentDataContainer copy() {
        PersistentDataContainer copy = new PersistentDataContainer();
        copy.values.putAll(values);
        return copy;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof PersistentDataContainer c && values.equals(c.values);
    }

    @Override
    public int hashCode() {
        return values.hashCode();
    }
}
