// Stand-in for the Bukkit server API (not the real server): only what ThirstBar calls, with plain in-memory state.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;
import java.util.logging.Logger;

import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;

/** A configuration read from and written to a YAML file. */
public class YamlConfiguration extends FileConfiguration {

    /** A missing file gives an empty configuration; one that cannot be read is logged and empty too. */
    public static YamlConfiguration loadConfiguration(File file) {
        YamlConfiguration cfg = new YamlConfiguration();
        if (!file.exists()) return cfg;
        try (Reader reader = Files.newBufferedReader(file.toPath(), StandardCharsets.UTF_8)) {
            Object root = new Yaml().load(reader);
            if (root instanceof Map<?, ?> map) {
                map.forEach((k, v) -> cfg.set(String.valueOf(k), v));
            }
        } catch (Exception e) {
            Logger.getLogger("Server").severe("Cannot load " + file + ": " + e.getMessage());
        }
        return cfg;
    }

    @Override
    public void save(File file) throws IOException {
        DumperOptions options = new DumperOptions();
        options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
        if (file.getParentFile() != null) file.getParentFile().mkdirs();
        Files.writeString(file.toPath(), new Yaml(options).dump(toMap()), StandardCharsets.UTF_8);
    }
}
