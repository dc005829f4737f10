/*
 * Controls block breaking by players in an arena: all breaks are cancelled before the match and
 * for spectators, protected blocks stay intact, and breaking an enemy beacon core passes the core
 * to the arena's destruction logic. Other breaks during PLAYING are allowed, and the block's type
 * is remembered per location in the arena's original-blocks map. Players outside any arena are
 * left alone.
 */
package net.selrizo.cores.listeners;

import net.selrizo.cores.Cores;
import net.selrizo.cores.arena.Arena;
import net.selrizo.cores.models.ArenaState;
import net.selrizo.cores.models.CoreData;
import net.selrizo.cores.models.CoreStatus;
import net.selrizo.cores.models.PlayerData;
import net.selrizo.cores.models.Team;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockBreakEvent;

public class BlockBreakListener implements Listener {

    private final Cores plugin;

    public BlockBreakListener(Cores plugin) {
        this.plugin = plugin;
    }

    /**
     * HIGH priority runs after lower-priority handlers, so the cancel decisions here take
     * precedence over theirs. A break they already cancelled is skipped, so it destroys no core.
     */
    @EventHandler(priority = EventPriority.HIGH, ignoreCancelled = true)
    public void onBreak(BlockBreakEvent event) {
        Player player = event.getPlayer();
        Arena arena = plugin.getArenaManager().getArenaOfPlayer(player.getUniqueId());
        if (arena == null) return;
        PlayerData data = arena.getPlayerData(player.getUniqueId());
        if (arena.getState() == ArenaState.WAITING || arena.getState() == ArenaState.STARTING) {
            event.setCancelled(true);
            return;
        }
        if (data != null && data.isSpectator()) {
            event.setCancelled(true);
            return;
        }
        // In a state other than WAITING, STARTING or PLAYING the break is neither cancelled nor
        // recorded.
        if (arena.getState() != ArenaState.PLAYING) return;
        // Protected area
        if (arena.isProtectedBlock(event.getBlock().getLocation())) {
            event.setCancelled(true);
            player.sendActionBar(plugin.getConfigManager().color("&cThis area is protected!"));
            return;
        }
        // Check if it's a core
        if (event.getBlock().getType() == Material.BEACON) {
            for (Team team : Team.values()) {
                for (CoreData core : arena.getCores().get(team)) {
                    // Every team's core list is searched; a player with no player data has no team
                    // and may break any core.
                    if (core.isAt(event.getBlock().getLocation())) {
                        // Cannot break own team's core
                        if (data != null && data.getTeam() == team) {
                            event.setCancelled(true);
                            player.sendActionBar(plugin.getConfigManager().color("&cYou can't break your own core!"));
                            return;
                        }
                        // Already destroyed
                        if (core.getStatus() == CoreStatus.DESTROYED) {
                            event.setCancelled(true);
                            return;
                        }
                        // Destroy the core
                        event.setDropItems(false);
                        arena.onCoreDestroyed(core, player);
                        return;
                    }
                }
            }
        }
        // Record the block's original type the first time it is broken at this location
        if (!arena.getOriginalBlocks().containsKey(event.getBlock().getLocation())) {
            arena.getOriginalBlocks().put(event.getBlock().getLocation().clone(), event.getBlock().getType());
        }
    }
}
