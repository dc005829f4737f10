// Stand-in for Bukkit's FileConfiguration: a configuration that is saved to and loaded from text.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.InvalidConfigurationException;

public abstract class FileConfiguration extends ConfigurationSection {
    protected FileConfiguration() { super(new LinkedHashMap<>()); }

    public abstract String saveToString();
    public abstract void loadFromString(String text) throws InvalidConfigurationException;

    /**
     * A null file fails here with a NullPointerException, while Bukkit checks the argument first
     * and throws IllegalArgumentException.
     */
    public void save(File file) throws IOException {
        if (file.getParentFile() != null) file.getParentFile().mkdirs();
        Files.writeString(file.toPath(), saveToString(), StandardCharsets.UTF_8);
    }
}
