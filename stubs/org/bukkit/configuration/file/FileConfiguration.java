// Stand-in for the Bukkit server API (not the real server): only what ThirstBar calls, with plain in-memory state.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;

import org.bukkit.configuration.ConfigurationSection;

public abstract class FileConfiguration extends ConfigurationSection {

    public abstract void save(File file) throws IOException;
}
