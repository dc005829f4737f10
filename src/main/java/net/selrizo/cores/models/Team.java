/*
 * The two teams, each with a chat colour and a display name, plus getOpposite to switch between
 * them.
 */
package net.selrizo.cores.models;

import org.bukkit.ChatColor;

public enum Team {
    RED(ChatColor.RED, "Red"),
    BLUE(ChatColor.BLUE, "Blue");

    private final ChatColor color;
    private final String displayName;

    Team(ChatColor color, String displayName) {
        this.color = color;
        this.displayName = displayName;
    }

    public Team getOpposite() {
        return this == RED ? BLUE : RED;
    }

    public ChatColor getColor() {
        return color;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getColoredName() {
        // ChatColor prints as its colour code, so RED gives the code for red followed by "Red".
        return color + displayName;
    }
}
