/*
 * Blocks placing by arena players before the match and by spectators, and during PLAYING records
 * each placed block's location in the arena's placed-blocks collection.
 */
package net.selrizo.cores.listeners;

import net.selrizo.cores.Cores;
import net.selrizo.cores.arena.Arena;
import net.selrizo.cores.models.ArenaState;
import net.selrizo.cores.models.PlayerData;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockPlaceEvent;

public class BlockPlaceListener implements Listener {

    private final Cores plugin;

    public BlockPlaceListener(Cores plugin) {
        this.plugin = plugin;
    }

    @EventHandler(ignoreCancelled = true)
    public void onPlace(BlockPlaceEvent event) {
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
        // Record placed block location
        if (arena.getState() == ArenaState.PLAYING) {
            // The contains check keeps a location from being added twice when a block is placed at
            // the same spot again; the clone keeps the stored key apart from the event's location
            // object.
            if (!arena.getPlacedBlocks().contains(event.getBlock().getLocation())) {
                arena.getPlacedBlocks().add(event.getBlock().getLocation().clone());
            }
        }
    }
}
