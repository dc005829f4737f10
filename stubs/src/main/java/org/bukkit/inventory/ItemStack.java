// Stand-in for a Bukkit ItemStack: a type, an amount and a name, lore and tags.
package org.bukkit.inventory;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.Material;
import org.bukkit.inventory.meta.ItemMeta;

public class ItemStack {
    private final Material type;
    private final int amount;
    private ItemMeta meta;

    public ItemStack(Material type) { this(type, 1); }

    public ItemStack(Material type, int amount) {
        this.type = type;
        this.amount = amount;
    }

    public Material getType() { return type; }
    public boolean hasItemMeta() { return meta != null; }
    /**
     * Hands out the live meta, created on first call, so edits stick without setItemMeta, whereas
     * Bukkit returns a copy each time.
     */
    public ItemMeta getItemMeta() { return meta != null ? meta : (meta = new ItemMeta()); }
    public boolean setItemMeta(ItemMeta meta) { this.meta = meta; return true; }

    /** The item as plain values, for a configuration file. */
    public Map<String, Object> serialize() {
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("type", type.name());
        map.put("amount", amount);
        // Bukkit nests the name and lore under a meta key instead of putting them at the top
        // level.
        if (meta != null && meta.hasDisplayName()) map.put("name", meta.getDisplayName());
        if (meta != null && meta.hasLore()) map.put("lore", meta.getLore());
        return map;
    }

    @SuppressWarnings("unchecked")
    public static ItemStack deserialize(Map<String, Object> map) {
        ItemStack item = new ItemStack(Material.valueOf((String) map.get("type")), ((Number) map.get("amount")).intValue());
        if (map.containsKey("name")) item.getItemMeta().setDisplayName((String) map.get("name"));
        if (map.containsKey("lore")) item.getItemMeta().setLore((List<String>) map.get("lore"));
        return item;
    }

    @Override
    public String toString() {
        return type + " x" + amount + (meta != null && meta.hasDisplayName() ? " '" + meta.getDisplayName() + "'" : "")
            + (meta != null && meta.hasLore() ? " " + meta.getLore() : "");
    }
}
