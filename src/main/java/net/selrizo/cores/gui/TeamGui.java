/*
 * Opens a 27-slot team picker with a red and a blue button, each showing that team's current size
 * against the arena's per-team maximum. Button names come from the team-red-name and
 * team-blue-name messages, which the click listener compares against to decide the chosen team,
 * and the fixed TITLE is how that listener recognises this menu.
 */
package net.selrizo.cores.gui;

import java.util.ArrayList;
import java.util.List;

import net.selrizo.cores.Cores;
import net.selrizo.cores.arena.Arena;
import net.selrizo.cores.models.Team;
import net.selrizo.cores.utils.ItemUtils;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

public class TeamGui {

    public static final String TITLE = "§6§lChoose Your Team";

    public static void open(Cores plugin, Player player, Arena arena) {
        Inventory inv = Bukkit.createInventory(null, 27, TITLE);
        // RED button
        String redName = plugin.getConfigManager().getRawMessage("team-red-name");
        int redSize    = arena.getTeamSize(Team.RED);
        List<String> redLore = new ArrayList<>();
        for (String l : plugin.getConfigManager().getConfig().getStringList("messages.team-red-lore")) {
            // Colour translation runs before placeholder replacement, so the numbers are inserted
            // as plain text after the codes are resolved.
            redLore.add(plugin.getConfigManager().color(l)
                    .replace("{current}", String.valueOf(redSize))
                    .replace("{max}", String.valueOf(arena.getMaxPlayersPerTeam())));
        }
        // With no lore configured a default line is used, e.g. 2 players of 4 allowed reads
        // "Players: 2/4".
        if (redLore.isEmpty()) {
            redLore.add(plugin.getConfigManager().color("&7Players: &f" + redSize + "/" + arena.getMaxPlayersPerTeam()));
        }
        ItemStack redBtn = ItemUtils.createItem(Material.RED_CONCRETE, redName, redLore);
        inv.setItem(11, redBtn);
        // BLUE button
        String blueName = plugin.getConfigManager().getRawMessage("team-blue-name");
        int blueSize    = arena.getTeamSize(Team.BLUE);
        List<String> blueLore = new ArrayList<>();
        for (String l : plugin.getConfigManager().getConfig().getStringList("messages.team-blue-lore")) {
            blueLore.add(plugin.getConfigManager().color(l)
                    .replace("{current}", String.valueOf(blueSize))
                    .replace("{max}", String.valueOf(arena.getMaxPlayersPerTeam())));
        }
        if (blueLore.isEmpty()) {
            blueLore.add(plugin.getConfigManager().color("&7Players: &f" + blueSize + "/" + arena.getMaxPlayersPerTeam()));
        }
        ItemStack blueBtn = ItemUtils.createItem(Material.BLUE_CONCRETE, blueName, blueLore);
        inv.setItem(15, blueBtn);
        player.openInventory(inv);
    }
}
