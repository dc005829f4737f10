package net.selrizo.cores.listeners;

import net.selrizo.cores.Cores;
import net.selrizo.cores.arena.Arena;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.PlayerDeathEvent;

/**
 * Hands a death to the victim's arena, or, for a victim in no arena, to an arena whose world the
 * victim died in. Nothing is dropped there.
 */
public class PlayerDeathListener implements Listener {

    private final Cores plugin;

    public PlayerDeathListener(Cores plugin) {
        this.plugin = plugin;
    }

    @EventHandler
    public void onDeath(PlayerDeathEvent event) {
        Player victim = event.getEntity();
        Arena arena = plugin.getArenaManager().getArenaOfPlayer(victim.getUniqueId());
        if (arena == null) {
            arena = plugin.getArenaManager().getArenas().values().stream()
                .filter(a -> a.isInArenaWorld(victim.getLocation())).findFirst().orElse(null);
        }
        if (arena == null) return;
        event.getDrops().clear();
        arena.onPlayerDeath(victim, victim.getKiller());
    }
}
