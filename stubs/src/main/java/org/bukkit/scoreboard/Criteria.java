// Stand-in for Bukkit's Criteria: DUMMY scores are set only by plug-ins.
package org.bukkit.scoreboard;

public class Criteria {
    public static final Criteria DUMMY = new Criteria();
}
