// Stand-in for the Bukkit server API (not the real server): only what ThirstBar calls, with plain in-memory state.
package org.bukkit.persistence;

/** The kind of a value kept in a PersistentDataContainer. */
public final class PersistentDataType<T> {

    public static final PersistentDataType<Byte> BYTE = new PersistentDataType<>(Byte.class);
    public static final PersistentDataType<String> STRING = new PersistentDataType<>(String.class);

    private final Class<T> type;

    private PersistentDataType(Class<T> type) {
        this.type = type;
    }

    public Class<T> getType() {
        return type;
    }
}
