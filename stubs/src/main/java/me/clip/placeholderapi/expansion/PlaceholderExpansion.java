// Stand-in for PlaceholderAPI's PlaceholderExpansion: one identifier's placeholders.
package me.clip.placeholderapi.expansion;

import me.clip.placeholderapi.PlaceholderAPI;

import org.bukkit.entity.Player;

public abstract class PlaceholderExpansion {
    public abstract String getIdentifier();
    public abstract String getAuthor();
    public abstract String getVersion();

    public boolean persist() { return false; }

    public String onPlaceholderRequest(Player player, String params) { return null; }

    /**
     * Always true here; PlaceholderAPI can return false on failure.
     */
    public boolean register() {
        PlaceholderAPI.register(this);
        return true;
    }
}
