/*
 * Handles right-clicks with the waiting lobby's two items by a player in an arena. The team
 * selector opens the team menu, and the leave item makes the player leave the arena. Items are
 * recognised by their tag through ItemUtils, not by their name or material.
 */
package net.selrizo.cores.listeners;

import net.selrizo.cores.Cores;
import net.selrizo.cores.arena.Arena;
import net.selrizo.cores.gui.TeamGui;
import net.selrizo.cores.utils.ItemUtils;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.player.PlayerInteractEvent;

/**
 * Right-clicking the waiting lobby's items: the team selector opens the team menu, the leave item
 * leaves the arena as /cores leave does.
 */
public class LobbyItemListener implements Listener {

    private final Cores plugin;

    public LobbyItemListener(Cores plugin) {
        this.plugin = plugin;
    }

    @EventHandler
    public void onUse(PlayerInteractEvent event) {
        // Left-clicks and physical actions pass through untouched.
        if (event.getAction() != Action.RIGHT_CLICK_AIR && event.getAction() != Action.RIGHT_CLICK_BLOCK) return;
        Player player = event.getPlayer();
        Arena arena = plugin.getArenaManager().getArenaOfPlayer(player.getUniqueId());
        // Players outside any arena keep the normal behaviour, even if they hold a tagged item.
        if (arena == null) return;
        if (ItemUtils.isTeamSelectorItem(event.getItem())) {
            // Cancelling stops the held item's normal use, such as a bed being placed on the
            // clicked block.
            event.setCancelled(true);
            TeamGui.open(plugin, player, arena);
        } else if (ItemUtils.isLeaveItem(event.getItem())) {
            event.setCancelled(true);
            arena.leavePlayer(player);
        }
    }
}
