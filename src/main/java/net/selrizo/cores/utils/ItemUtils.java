/*
 * Builds the plugin's items: plain named buttons, the lobby's leave and team-selector items, and
 * the starting kit. The lobby items are marked with a string tag in their persistent data.
 * isLeaveItem and isTeamSelectorItem read that tag, so renaming an item or changing its material
 * in config.yml does not break recognition. The kit is read from the default-kit list in
 * config.yml.
 */
package net.selrizo.cores.utils;

import java.util.List;

import net.selrizo.cores.Cores;

import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataType;

/**
 * Builds menu buttons, the waiting lobby's items and the kit. The lobby items carry a tag, so
 * they are told apart from any other item, whatever its name.
 */
public class ItemUtils {

    /**
     * The key "cores:lobby_item". The tag value stored under it is "leave" or "team_selector".
     */
    private static final NamespacedKey LOBBY_ITEM = NamespacedKey.fromString("cores:lobby_item");

    public static ItemStack createItem(Material material, String name, List<String> lore) {
        ItemStack item = new ItemStack(material);
        ItemMeta meta = item.getItemMeta();
        meta.setDisplayName(name);
        // Null lore leaves the new item without lore.
        if (lore != null) meta.setLore(lore);
        item.setItemMeta(meta);
        return item;
    }

    public static ItemStack createItem(Material material, String name) {
        return createItem(material, name, null);
    }

    public static ItemStack createLeaveItem(Cores plugin) {
        return createLobbyItem(plugin, "leave-item", Material.RED_BED, "leave");
    }

    public static ItemStack createTeamSelectorItem(Cores plugin) {
        return createLobbyItem(plugin, "team-selector", Material.NETHER_STAR, "team_selector");
    }

    private static ItemStack createLobbyItem(Cores plugin, String key, Material fallback, String tag) {
        // Reads, for example, gui.leave-item-material. A missing or unknown name gives null, and
        // the fallback material is used instead.
        Material material = Material.matchMaterial(plugin.getConfigManager().getConfig().getString("gui." + key + "-material", ""));
        // The display name comes from gui.<key>-name. When that is missing, getGui returns the key
        // text itself.
        ItemStack item = createItem(material != null ? material : fallback, plugin.getConfigManager().getGui(key + "-name"));
        ItemMeta meta = item.getItemMeta();
        meta.getPersistentDataContainer().set(LOBBY_ITEM, PersistentDataType.STRING, tag);
        item.setItemMeta(meta);
        return item;
    }

    public static boolean isLeaveItem(ItemStack item) {
        return "leave".equals(lobbyTag(item));
    }

    public static boolean isTeamSelectorItem(ItemStack item) {
        return "team_selector".equals(lobbyTag(item));
    }

    private static String lobbyTag(ItemStack item) {
        // Items without meta, and null items, have no tag. The equals calls above put the literal
        // first, so a null tag simply gives false.
        if (item == null || !item.hasItemMeta()) return null;
        return item.getItemMeta().getPersistentDataContainer().get(LOBBY_ITEM, PersistentDataType.STRING);
    }

    /**
     * Gives the items listed under default-kit, each as "MATERIAL:AMOUNT"; unknown names are
     * skipped.
     */
    public static void giveDefaultKit(Cores plugin, Player player) {
        for (String entry : plugin.getConfigManager().getConfig().getStringList("default-kit")) {
            // "DIAMOND:2" gives two diamonds and "BREAD" gives one bread, and spaces around the
            // amount are trimmed. A non-numeric amount throws NumberFormatException.
            String[] parts = entry.split(":");
            Material material = Material.matchMaterial(parts[0]);
            if (material == null) continue;
            int amount = parts.length > 1 ? Integer.parseInt(parts[1].trim()) : 1;
            // addItem's return value, the items that did not fit, is discarded, so a full
            // inventory gets less than the list.
            player.getInventory().addItem(new ItemStack(material, amount));
        }
    }
}
