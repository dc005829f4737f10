// Stand-in for Bukkit's YamlConfiguration: hands the YAML text to SnakeYAML.
package org.bukkit.configuration.file;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.configuration.InvalidConfigurationException;
import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;

public class YamlConfiguration extends FileConfiguration {

    /** An empty configuration when the file is missing; a broken one is reported and read as empty. */
    public static YamlConfiguration loadConfiguration(File file) {
        YamlConfiguration config = new YamlConfiguration();
        try {
            if (file.exists()) config.loadFromString(Files.readString(file.toPath(), StandardCharsets.UTF_8));
        } catch (Exception e) {
            Bukkit.getServer().print("console", "Cannot load " + file + ": " + e);
        }
        return config;
    }

    @Override
    public String saveToString() {
        DumperOptions options = new DumperOptions();
        options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
        return map.isEmpty() ? "" : new Yaml(options).dump(map);
    }

    @Override
    public void loadFromString(String text) throws InvalidConfigurationException {
        try {
            Object loaded = new Yaml().load(text);
            map = loaded instanceof Map<?, ?> m ? stringKeys(m) : new LinkedHashMap<>();
        } catch (RuntimeException e) {
            throw new InvalidConfigurationException(e);
        }
    }

    /** Keys such as 1 or true read back as the strings a path names. */
    private static Map<String, Object> stringKeys(Map<?, ?> source) {
        Map<String, Object> result = new LinkedHashMap<>();
        source.forEach((k, v) -> result.put(String.valueOf(k), v instanceof Map<?, ?> m ? stringKeys(m) : v));
        return result;
    }
}
