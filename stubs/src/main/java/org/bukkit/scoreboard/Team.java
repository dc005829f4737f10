// Stand-in for a Bukkit scoreboard Team: entries shown in its colour.
package org.bukkit.scoreboard;

import java.util.LinkedHashSet;
import java.util.Set;

import org.bukkit.ChatColor;

public class Team {
    private final String name;
    private ChatColor color = ChatColor.RESET;
    private String prefix = "";
    private final Set<String> entries = new LinkedHashSet<>();

    Team(String name) { this.name = name; }

    public ChatColor getColor() { return color; }
    public void setColor(ChatColor color) { this.color = color; }
    public void setPrefix(String prefix) { this.prefix = prefix; }
    public Set<String> getEntries() { return entries; }
    public boolean hasEntry(String entry) { return entries.contains(entry); }
    /**
     * Bukkit moves the entry off any other team; here it stays.
     */
    public void addEntry(String entry) { entries.add(entry); }
}
