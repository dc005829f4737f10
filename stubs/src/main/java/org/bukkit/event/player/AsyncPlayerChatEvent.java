// Stand-in for Bukkit's AsyncPlayerChatEvent: the format gets the name as %1$s and the text as %2$s.
package org.bukkit.event.player;

import java.util.Set;

import org.bukkit.entity.Player;
import org.bukkit.event.CancellableEvent;

public class AsyncPlayerChatEvent extends CancellableEvent {
    private final Player player;
    private final String message;
    private final Set<Player> recipients;
    private String format = "<%1$s> %2$s";

    public AsyncPlayerChatEvent(Player player, String message, Set<Player> recipients) {
        this.player = player;
        this.message = message;
        this.recipients = recipients;
    }

    public Player getPlayer() { return player; }
    public String getMessage() { return message; }
    public Set<Player> getRecipients() { return recipients; }
    public String getFormat() { return format; }
    /** Throws, as the real event does, when the format does not take the name and the text. */
    public void setFormat(String format) {
        String.format(format, player.getDisplayName(), message);
        this.format = format;
    }
}
