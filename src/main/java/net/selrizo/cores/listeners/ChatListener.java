/*
 * Separates chat by arena: messages from players outside any arena are hidden from arena players,
 * while messages from arena players reach only their own arena, spectators to spectators and the
 * rest to the arena's online non-spectators. Arena messages are reformatted from the chat-format
 * message with a team or spectator tag and a PlaceholderAPI prefix and suffix.
 */
package net.selrizo.cores.listeners;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import me.clip.placeholderapi.PlaceholderAPI;

import net.selrizo.cores.Cores;
import net.selrizo.cores.arena.Arena;
import net.selrizo.cores.models.PlayerData;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.AsyncPlayerChatEvent;

public class ChatListener implements Listener {

    private final Cores plugin;

    public ChatListener(Cores plugin) {
        this.plugin = plugin;
    }

    /**
     * HIGHEST runs after lower-priority handlers, so this format and recipient set override
     * theirs.
     */
    @EventHandler(priority = EventPriority.HIGHEST)
    public void onChat(AsyncPlayerChatEvent event) {
        Player player = event.getPlayer();
        Arena arena = plugin.getArenaManager().getArenaOfPlayer(player.getUniqueId());

        if (arena == null) {
            // Outside arena: players in an arena should not see normal chat
            Set<Player> toRemove = new HashSet<>();
            for (Player recipient : event.getRecipients()) {
                Arena recipientArena = plugin.getArenaManager().getArenaOfPlayer(recipient.getUniqueId());
                if (recipientArena != null) {
                    toRemove.add(recipient);
                }
            }
            // Collected first and removed afterwards so the recipient set is not changed while it
            // is being iterated.
            event.getRecipients().removeAll(toRemove);
            return;
        }

        // In an arena: format with team tag
        PlayerData data = arena.getPlayerData(player.getUniqueId());
        boolean isSpectator = data != null && data.isSpectator();

        String teamTag = "";
        if (!isSpectator && data != null && data.getTeam() != null) {
            teamTag = data.getTeam().getColor() + "[" + data.getTeam().getDisplayName() + "] ";
        }
        // A spectator's tag replaces any team tag, even if the player data still holds a team.
        if (isSpectator) {
            teamTag = plugin.getConfigManager().color("&7[Spectator] ");
        }

        String prefix = PlaceholderAPI.setPlaceholders(player,
                plugin.getConfigManager().getConfig().getString("prefix-placeholder"));
        String suffix = PlaceholderAPI.setPlaceholders(player,
                plugin.getConfigManager().getConfig().getString("suffix-placeholder"));

        // Player-supplied text has % doubled because the result is used as a String.format
        // pattern; "%2$s" marks where the event inserts the message, its second format argument.
        String format = plugin.getConfigManager().getRawMessage(
                "chat-format",
                "{player}", player.getDisplayName().replace("%", "%%"),
                "{prefix}", prefix.replace("%", "%%"),
                "{suffix}", suffix.replace("%", "%%"),
                "{team}", teamTag,
                "{message}", "%2$s"
        );

        event.setFormat(format);

        // Restrict recipients to arena players only
        Set<Player> recipients = new HashSet<>();
        if (isSpectator) {
            // Spectator: chat only with other spectators
            for (UUID uid : arena.getSpectators()) {
                Player sp = Bukkit.getPlayer(uid);
                if (sp != null) recipients.add(sp);
            }
        } else {
            for (Player arenaPlayer : arena.getOnlineNonSpectators()) {
                recipients.add(arenaPlayer);
            }
        }
        // Clearing the event's set before adding drops every recipient outside this arena,
        // including players in no arena.
        event.getRecipients().clear();
        event.getRecipients().addAll(recipients);
    }
}
