// Stand-in for Bukkit's ConfigurationSection: nested maps read and written by dotted paths.
package org.bukkit.configuration;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.bukkit.inventory.ItemStack;

public class ConfigurationSection {
    protected Map<String, Object> map;

    protected ConfigurationSection(Map<String, Object> map) { this.map = map; }

    @SuppressWarnings("unchecked")
    public Object get(String path) {
        Object node = map;
        for (String key : path.split("\\.")) {
            if (!(node instanceof Map)) return null;
            node = ((Map<String, Object>) node).get(key);
        }
        return node;
    }

    @SuppressWarnings("unchecked")
    public void set(String path, Object value) {
        String[] keys = path.split("\\.");
        Map<String, Object> node = map;
        for (int i = 0; i < keys.length - 1; i++) {
            Object next = node.get(keys[i]);
            if (!(next instanceof Map)) {
                if (value == null) return;
                node.put(keys[i], next = new LinkedHashMap<String, Object>());
            }
            node = (Map<String, Object>) next;
        }
        if (value == null) node.remove(keys[keys.length - 1]);
        else node.put(keys[keys.length - 1], value instanceof ItemStack item ? item.serialize() : value);
    }

    @SuppressWarnings("unchecked")
    public ConfigurationSection getConfigurationSection(String path) {
        return get(path) instanceof Map<?, ?> m ? new ConfigurationSection((Map<String, Object>) m) : null;
    }

    /**
     * The deep flag is ignored and only top-level keys come back, where Bukkit lists nested paths
     * too when deep is true.
     */
    public Set<String> getKeys(boolean deep) { return new LinkedHashSet<>(map.keySet()); }
    public String getString(String path) { return getString(path, null); }

    public String getString(String path, String def) {
        Object v = get(path);
        return v == null || v instanceof Map ? def : String.valueOf(v);
    }

    public int getInt(String path, int def) { return get(path) instanceof Number n ? n.intValue() : def; }
    public double getDouble(String path, double def) { return get(path) instanceof Number n ? n.doubleValue() : def; }
    public boolean getBoolean(String path, boolean def) { return get(path) instanceof Boolean b ? b : def; }

    public List<String> getStringList(String path) {
        return get(path) instanceof List<?> list ? list.stream().filter(o -> o != null).map(String::valueOf).collect(Collectors.toList()) : new java.util.ArrayList<>();
    }

    @SuppressWarnings("unchecked")
    public ItemStack getItemStack(String path) {
        return get(path) instanceof Map<?, ?> m ? ItemStack.deserialize((Map<String, Object>) m) : null;
    }
}
