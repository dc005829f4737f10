// Stand-in for a Bukkit Scoreboard: objectives, the slot each is shown in, and teams.
package org.bukkit.scoreboard;

import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

public class Scoreboard {
    private final Map<String, Objective> objectives = new LinkedHashMap<>();
    final Map<DisplaySlot, Objective> slots = new EnumMap<>(DisplaySlot.class);
    private final Map<String, Team> teams = new LinkedHashMap<>();

    public Objective getObjective(String name) { return objectives.get(name); }
    public Objective getObjective(DisplaySlot slot) { return slots.get(slot); }

    /**
     * The criteria argument is ignored here; Bukkit keeps it on the objective, and non-dummy
     * criteria have their scores kept by the server.
     */
    public Objective registerNewObjective(String name, Criteria criteria, String displayName) {
        if (objectives.containsKey(name)) throw new IllegalArgumentException("Objective " + name + " exists");
        Objective objective = new Objective(this, displayName);
        objectives.put(name, objective);
        return objective;
    }

    public Set<String> getEntries() {
        Set<String> entries = new LinkedHashSet<>();
        objectives.values().forEach(o -> entries.addAll(o.scores.keySet()));
        return entries;
    }

    public void resetScores(String entry) { objectives.values().forEach(o -> o.scores.remove(entry)); }
    public Team getTeam(String name) { return teams.get(name); }
    public Set<Team> getTeams() { return new LinkedHashSet<>(teams.values()); }

    public Team registerNewTeam(String name) {
        if (teams.containsKey(name)) throw new IllegalArgumentException("Team " + name + " exists");
        Team team = new Team(name);
        teams.put(name, team);
        return team;
    }
}
