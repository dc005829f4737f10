/*
 * Cancels damage to a player in an arena unless the arena is PLAYING, and during play cancels hits
 * between players of the same team, counting arrows and other projectiles as hits by the player
 * who shot them.
 */
package net.selrizo.cores.listeners;

import net.selrizo.cores.Cores;
import net.selrizo.cores.arena.Arena;
import net.selrizo.cores.models.ArenaState;
import net.selrizo.cores.models.PlayerData;

import org.bukkit.entity.Player;
import org.bukkit.entity.Projectile;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageByEntityEvent;

public class PlayerDamageListener implements Listener {

    private final Cores plugin;

    public PlayerDamageListener(Cores plugin) {
        this.plugin = plugin;
    }

    @EventHandler
    public void onDamage(EntityDamageByEntityEvent event) {
        if (!(event.getEntity() instanceof Player damaged)) return;
        Player damager = null;

        if (event.getDamager() instanceof Player p) {
            damager = p;
        } else if (event.getDamager() instanceof Projectile proj && proj.getShooter() instanceof Player p) {
            damager = p;
        }

        Arena arena = plugin.getArenaManager().getArenaOfPlayer(damaged.getUniqueId());
        if (arena == null) return;

        // No PvP outside of PLAYING state
        if (arena.getState() != ArenaState.PLAYING) {
            event.setCancelled(true);
            return;
        }
        // No friendly fire
        if (damager != null) {
            PlayerData playerData = arena.getPlayerData(damaged.getUniqueId());
            PlayerData damagerData = arena.getPlayerData(damager.getUniqueId());
            // Team values are compared directly, so two players whose data both hold no team also
            // count as teammates; a damager without data in this arena is never blocked here.
            if (playerData != null && damagerData != null && playerData.getTeam() == damagerData.getTeam()) {
                event.setCancelled(true);
            }
        }
    }
}
