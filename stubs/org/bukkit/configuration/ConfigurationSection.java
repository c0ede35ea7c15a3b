// Stand-in for the Bukkit server API (not the real server): only what ThirstBar calls, with plain in-memory state.
package org.bukkit.configuration;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/** Keys in file order; a path such as "thirst.max" walks down nested sections. */
public class ConfigurationSection {

    protected final Map<String, Object> values = new LinkedHashMap<>();

    public Set<String> getKeys(boolean deep) {
        // The deep flag is ignored, so only this section's own keys come back, whereas Bukkit with
        // deep true also lists the full dotted paths of nested keys.
        return new LinkedHashSet<>(values.keySet());
    }

    public Object get(String path) {
        ConfigurationSection section = this;
        String[] parts = path.split("\\.");
        for (int i = 0; i < parts.length - 1; i++) {
            if (!(section.values.get(parts[i]) instanceof ConfigurationSection next)) return null;
            section = next;
        }
        return section.values.get(parts[parts.length - 1]);
    }

    /** Sets a value, making the sections on the way; a map becomes a section and null removes. */
    public void set(String path, Object value) {
        ConfigurationSection section = this;
        String[] parts = path.split("\\.");
        for (int i = 0; i < parts.length - 1; i++) {
            Object next = section.values.get(parts[i]);
            if (!(next instanceof ConfigurationSection)) {
                next = new ConfigurationSection();
                section.values.put(parts[i], next);
            }
            section = (ConfigurationSection) next;
        }
        String key = parts[parts.length - 1];
        if (value == null) {
            section.values.remove(key);
        } else if (value instanceof Map<?, ?> map) {
            ConfigurationSection child = new ConfigurationSection();
            map.forEach((k, v) -> child.set(String.valueOf(k), v));
            section.values.put(key, child);
        } else {
            section.values.put(key, value);
        }
    }

    public ConfigurationSection getConfigurationSection(String path) {
        return get(path) instanceof ConfigurationSection section ? section : null;
    }

    public String getString(String path) {
        return getString(path, null);
    }

    public String getString(String path, String def) {
        Object value = get(path);
        return value == null || value instanceof ConfigurationSection ? def : value.toString();
    }

    public int getInt(String path, int def) {
        return get(path) instanceof Number n ? n.intValue() : def;
    }

    public long getLong(String path, long def) {
        return get(path) instanceof Number n ? n.longValue() : def;
    }

    public double getDouble(String path, double def) {
        return get(path) instanceof Number n ? n.doubleValue() : def;
    }

    public boolean getBoolean(String path, boolean def) {
        return get(path) instanceof Boolean b ? b : def;
    }

    public List<String> getStringList(String path) {
        List<String> out = new ArrayList<>();
        if (get(path) instanceof List<?> list) {
            for (Object o : list) {
                if (o != null && !(o instanceof Map) && !(o instanceof List)) out.add(o.toString());
            }
        }
        return out;
    }

    public List<Map<?, ?>> getMapList(String path) {
        List<Map<?, ?>> out = new ArrayList<>();
        if (get(path) instanceof List<?> list) {
            for (Object o : list) {
                if (o instanceof Map<?, ?> map) out.add(map);
            }
        }
        return out;
    }

    /** The values as plain maps and lists, for writing. */
    protected Map<String, Object> toMap() {
        Map<String, Object> out = new LinkedHashMap<>();
        values.forEach((k, v) -> out.put(k, v instanceof ConfigurationSection s ? s.toMap() : v));
        return out;
    }
}
