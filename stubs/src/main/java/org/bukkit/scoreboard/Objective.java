// Stand-in for a Bukkit Objective: a title and a score per entry.
package org.bukkit.scoreboard;

import java.util.LinkedHashMap;
import java.util.Map;

public class Objective {
    private final Scoreboard board;
    private String displayName;
    final Map<String, Integer> scores = new LinkedHashMap<>();

    Objective(Scoreboard board, String displayName) {
        this.board = board;
        this.displayName = displayName;
    }

    public String getDisplayName() { return displayName; }
    public void setDisplayName(String name) { displayName = name; }
    public void setDisplaySlot(DisplaySlot slot) { board.slots.put(slot, this); }
    public Score getScore(String entry) { return new Score(this, entry); }

    /** The entries, highest score first, as a sidebar lists them. */
    public java.util.List<String> getSortedEntries() {
        return scores.entrySet().stream().sorted(Map.Entry.<String, Integer>comparingByValue().reversed()).map(Map.Entry::getKey).toList();
    }
}
