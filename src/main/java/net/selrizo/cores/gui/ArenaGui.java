/*
 * Builds the two menus for joining a match: a 27-slot main menu with quick-join and arena-select
 * buttons, and an arena list with one button per arena plus a back button. Titles, button names,
 * lore and materials come from the config manager, and materials fall back to fixed defaults when
 * a name is missing or unknown. The click listener recognises these menus by comparing titles and
 * display names with the same config entries, and it recovers the chosen arena from its button's
 * display name.
 */
package net.selrizo.cores.gui;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import net.selrizo.cores.Cores;
import net.selrizo.cores.arena.Arena;
import net.selrizo.cores.models.ArenaState;
import net.selrizo.cores.utils.ItemUtils;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public class ArenaGui {

    public static final String MAIN_TITLE_KEY      = "§6§lCores - Play";
    public static final String SELECT_TITLE_KEY    = "§6§lSelect Arena";

    public static void openMainGui(Cores plugin, Player player) {
        String title = plugin.getConfigManager().getGui("main-title");
        Inventory inv = Bukkit.createInventory(null, 27, title);
        // Quick join button
        String qjName = plugin.getConfigManager().getGui("main-quick-join-name");
        List<String> qjLore = plugin.getConfigManager().getGuiList("main-quick-join-lore");
        String qjMatStr = plugin.getConfigManager().getConfig().getString("gui.main-quick-join-material", "COMPASS");
        Material qjMat = getMat(qjMatStr, Material.COMPASS);
        ItemStack quickJoin = ItemUtils.createItem(qjMat, qjName, qjLore);
        // Slots 11 and 15 sit in the middle row of the three-row menu; the click handler finds
        // buttons by display name, not by slot.
        inv.setItem(11, quickJoin);
        // Arena select button
        String selName = plugin.getConfigManager().getGui("main-arena-select-name");
        List<String> selLore = plugin.getConfigManager().getGuiList("main-arena-select-lore");
        String selMatStr = plugin.getConfigManager().getConfig().getString("gui.main-arena-select-material", "BOOK");
        Material selMat = getMat(selMatStr, Material.BOOK);
        ItemStack selectArena = ItemUtils.createItem(selMat, selName, selLore);
        inv.setItem(15, selectArena);
        player.openInventory(inv);
    }

    public static void openArenaSelectGui(Cores plugin, Player player) {
        String title = plugin.getConfigManager().getGui("arena-select-title");
        Collection<Arena> arenas = plugin.getArenaManager().getArenas().values();
        // One row more than the whole rows of arenas: 0 to 8 arenas give 9 slots, 9 give 18 and 20
        // give 27, while the cap keeps the size within the 54-slot largest chest.
        int size = Math.max(9, ((arenas.size() / 9) + 1) * 9);
        if (size > 54) size = 54;
        Inventory inv = Bukkit.createInventory(null, size, title);
        List<Arena> waiting = new ArrayList<>();
        List<Arena> playing = new ArrayList<>();
        // Arenas in any state but PLAYING, STARTING included, are listed first, so joinable arenas
        // come before spectatable ones; order within each group follows the arena manager's map
        // iteration.
        for (Arena arena : arenas) {
            if (arena.getState() == ArenaState.PLAYING) {
                playing.add(arena);
            } else {
                waiting.add(arena);
            }
        }
        int slot = 0;
        for (Arena arena : waiting) {
            if (slot >= size) break;
            inv.setItem(slot++, buildArenaButton(plugin, arena, false));
        }
        for (Arena arena : playing) {
            if (slot >= size) break;
            inv.setItem(slot++, buildArenaButton(plugin, arena, true));
        }
        String backName = plugin.getConfigManager().getGui("back-button-name");
        String backMatStr = plugin.getConfigManager().getConfig().getString("gui.back-button-material", "ARROW");
        ItemStack back = ItemUtils.createItem(getMat(backMatStr, Material.ARROW), backName);
        // Set after the arena buttons, so once the cap is reached the back button replaces the
        // arena button in the last slot.
        inv.setItem(size - 1, back);
        player.openInventory(inv);
    }

    private static ItemStack buildArenaButton(Cores plugin, Arena arena, boolean isPlaying) {
        String matKey   = isPlaying ? "arena-button-playing-material" : "arena-button-waiting-material";
        String matStr   = plugin.getConfigManager().getConfig().getString("gui." + matKey, isPlaying ? "RED_CONCRETE" : "GREEN_CONCRETE");
        Material mat    = getMat(matStr, isPlaying ? Material.RED_CONCRETE : Material.GREEN_CONCRETE);
        String name     = plugin.getConfigManager().getGui("arena-button-name").replace("{arena_name}", arena.getName());
        // Any state other than the three named ones uses the arena-status-disabled text.
        String statusKey = switch (arena.getState()) {
            case WAITING  -> "arena-status-waiting";
            case STARTING -> "arena-status-starting";
            case PLAYING  -> "arena-status-playing";
            default       -> "arena-status-disabled";
        };
        String status   = plugin.getConfigManager().getGui(statusKey);
        String joinHint = isPlaying
                ? plugin.getConfigManager().getGui("arena-button-spectate-hint")
                : plugin.getConfigManager().getGui("arena-button-join-hint");
        List<String> lore = new ArrayList<>();
        for (String l : plugin.getConfigManager().getGuiList("arena-button-lore")) {
            // Each lore line may use any of the five placeholders; a line without them is kept
            // unchanged.
            lore.add(l
                    .replace("{arena_name}", arena.getName())
                    .replace("{status}", status)
                    .replace("{players}", String.valueOf(arena.getTotalPlayers()))
                    .replace("{max_players}", String.valueOf(arena.getMaxTotalPlayers()))
                    .replace("{join_hint}", joinHint)
            );
        }
        return ItemUtils.createItem(mat, name, lore);
    }

    private static Material getMat(String name, Material fallback) {
        // Catching every exception covers both a null name and a name that matches no Material,
        // e.g. "gold_block" becomes GOLD_BLOCK while "foo" yields the fallback.
        try { return Material.valueOf(name.toUpperCase()); } catch (Exception e) { return fallback; }
    }

    // Reverse-lookup: get the arena name back from a clicked button
    public static String getArenaNameFromButton(ItemStack item) {
        if (item == null) return null;
        ItemMeta meta = item.getItemMeta();
        if (meta == null || !meta.hasDisplayName()) return null;
        // Strips § colour codes and trims, so the result equals the arena name only when the
        // arena-button-name template adds nothing but colour codes and spaces around {arena_name}.
        String raw = meta.getDisplayName().replaceAll("§[0-9a-fk-or]", "").trim();
        return raw.isEmpty() ? null : raw;
    }
}
