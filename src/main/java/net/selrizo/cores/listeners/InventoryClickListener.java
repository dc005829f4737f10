/*
 * Routes clicks in the plugin's three menus, each recognised by its view title: the main menu, the
 * arena list and the team picker. Clicks in these menus are cancelled so no item can be moved, and
 * the clicked button is then identified by its display name against the same config entries the
 * menus were built from. Outside the menus it only stops arena players from moving the leave and
 * team-selector items in their own inventory before the match starts.
 */
package net.selrizo.cores.listeners;

import net.selrizo.cores.Cores;
import net.selrizo.cores.arena.Arena;
import net.selrizo.cores.gui.ArenaGui;
import net.selrizo.cores.gui.TeamGui;
import net.selrizo.cores.models.ArenaState;
import net.selrizo.cores.models.Team;
import net.selrizo.cores.utils.ItemUtils;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public class InventoryClickListener implements Listener {

    private final Cores plugin;

    public InventoryClickListener(Cores plugin) {
        this.plugin = plugin;
    }

    @EventHandler
    public void onClick(InventoryClickEvent event) {
        if (!(event.getWhoClicked() instanceof Player player)) return;
        // Clicks on empty slots end here before any cancel, even inside a menu.
        if (event.getCurrentItem() == null) return;

        String title = event.getView().getTitle();
        ItemStack item = event.getCurrentItem();

        // ── Main GUI ────────────────────────────────────────────────────────
        if (title.equals(plugin.getConfigManager().getGui("main-title"))) {
            // Cancelled before the meta and name checks, so clicks that match no button are
            // blocked too.
            event.setCancelled(true);
            String qjName  = plugin.getConfigManager().getGui("main-quick-join-name");
            String selName = plugin.getConfigManager().getGui("main-arena-select-name");
            ItemMeta meta = item.getItemMeta();
            if (meta == null) return;
            String displayName = meta.getDisplayName();

            if (displayName.equals(qjName)) {
                // The menu is closed before looking for an arena, so it is gone even when no arena
                // is available.
                player.closeInventory();
                Arena best = plugin.getArenaManager().getBestArenaToJoin();
                if (best == null) {
                    player.sendMessage(plugin.getConfigManager().getMessage("arena-not-enabled"));
                    return;
                }
                best.joinPlayer(player, false);
            } else if (displayName.equals(selName)) {
                // Opening the arena list replaces the main menu in place, so no close is needed
                // first.
                ArenaGui.openArenaSelectGui(plugin, player);
            }
            return;
        }

        // ── Arena Select GUI ─────────────────────────────────────────────────
        if (title.equals(plugin.getConfigManager().getGui("arena-select-title"))) {
            event.setCancelled(true);
            String backName = plugin.getConfigManager().getGui("back-button-name");
            ItemMeta meta = item.getItemMeta();
            if (meta == null) return;
            // The back button is matched before the name lookup, since its display name would
            // otherwise be treated as an arena name and produce an arena-not-found message.
            if (meta.getDisplayName().equals(backName)) {
                ArenaGui.openMainGui(plugin, player);
                return;
            }
            String arenaName = ArenaGui.getArenaNameFromButton(item);
            if (arenaName == null) return;
            Arena arena = plugin.getArenaManager().getArena(arenaName);
            if (arena == null) {
                player.sendMessage(plugin.getConfigManager().getMessage("arena-not-found", "{arena}", arenaName));
                return;
            }
            Arena current = plugin.getArenaManager().getArenaOfPlayer(player.getUniqueId());
            if (current != null) {
                player.sendMessage(plugin.getConfigManager().getMessage("already-in-arena"));
                return;
            }
            player.closeInventory();
            // An arena that is PLAYING is joined as a spectator. Any other state joins as a
            // player, except that joinPlayer makes every join during ENDING a spectator.
            boolean isSpectate = arena.getState() == ArenaState.PLAYING;
            arena.joinPlayer(player, isSpectate);
            return;
        }

        // ── Team Selection GUI ───────────────────────────────────────────────
        if (title.equals(TeamGui.TITLE)) {
            event.setCancelled(true);
            Arena arena = plugin.getArenaManager().getArenaOfPlayer(player.getUniqueId());
            // Team changes are refused once the match is PLAYING; with no arena the click is still
            // cancelled.
            if (arena == null || arena.getState() == ArenaState.PLAYING) return;
            ItemMeta meta = item.getItemMeta();
            if (meta == null) return;
            String name = meta.getDisplayName();
            String redName  = plugin.getConfigManager().getRawMessage("team-red-name");
            String blueName = plugin.getConfigManager().getRawMessage("team-blue-name");
            // These names must equal the button names TeamGui builds from the same messages; a
            // full team makes joinTeam return false.
            if (name.equals(redName)) {
                player.closeInventory();
                if (!arena.joinTeam(player, Team.RED)) {
                    player.sendMessage(plugin.getConfigManager().getMessage("team-full"));
                }
            } else if (name.equals(blueName)) {
                player.closeInventory();
                if (!arena.joinTeam(player, Team.BLUE)) {
                    player.sendMessage(plugin.getConfigManager().getMessage("team-full"));
                }
            }
            return;
        }

        // ── Lock lobby items in the player's own inventory before the match ──
        Arena arena = plugin.getArenaManager().getArenaOfPlayer(player.getUniqueId());
        // Only in WAITING or STARTING and only in the player's own inventory; during the match or
        // in other inventories these items move freely.
        if (arena != null && (arena.getState() == ArenaState.WAITING
                || arena.getState() == ArenaState.STARTING)) {
            if (event.getClickedInventory() != null && event.getClickedInventory().equals(player.getInventory())) {
                if (ItemUtils.isLeaveItem(item) || ItemUtils.isTeamSelectorItem(item)) {
                    event.setCancelled(true);
                }
            }
        }
    }
}
