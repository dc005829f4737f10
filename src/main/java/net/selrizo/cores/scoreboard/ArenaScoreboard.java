/*
 * Builds per-player sidebar scoreboards for one arena and keeps tab-list team colours and player
 * visibility up to date. Each player gets a private Scoreboard cached by UUID. updateAll picks the
 * waiting or game layout from the arena state and strips the board in any other state. Layout
 * lines come from config templates: their placeholders are filled in, then each line is written as
 * a score counting down from the line count, so the first template line sits at the top.
 * updateTabList is static and registers teams on whatever board each viewer shows at that moment,
 * so calling it after a sidebar update puts them on the per-player board.
 */
package net.selrizo.cores.scoreboard;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.selrizo.cores.Cores;
import net.selrizo.cores.arena.Arena;
import net.selrizo.cores.models.ArenaState;
import net.selrizo.cores.models.CoreData;
import net.selrizo.cores.models.PlayerData;
import net.selrizo.cores.models.Team;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.scoreboard.Criteria;
import org.bukkit.scoreboard.DisplaySlot;
import org.bukkit.scoreboard.Objective;
import org.bukkit.scoreboard.Score;
import org.bukkit.scoreboard.Scoreboard;
import org.bukkit.scoreboard.ScoreboardManager;

public class ArenaScoreboard {
    private final Cores plugin;
    private final Arena arena;
    /**
     * One board per player UUID, reused across updates so objectives and scores carry over between
     * calls; remove drops a player's entry.
     */
    private final Map<UUID, Scoreboard> boards = new HashMap<>();

    public ArenaScoreboard(Cores plugin, Arena arena) {
        this.plugin = plugin;
        this.arena = arena;
    }

    public void updateAll() {
        for (Player p : arena.getOnlinePlayers()) {
            switch (arena.getState()) {
                case WAITING, STARTING -> updateWaiting(p);
                case PLAYING -> updateGame(p);
                // DISABLED and ENDING clear the board and show hidden players again.
                default -> remove(p);
            }
        }
    }

    public void updateWaiting(Player player) {
        Scoreboard sb = getOrCreate(player);
        Objective obj = getOrCreateObjective(sb, "cores_wait", plugin.getConfigManager().getScoreboard("waiting-title"));
        
        List<String> lines = plugin.getConfigManager().getScoreboardLines("waiting-lines");
        // During STARTING the countdown shows the seconds left, so 7 gives "7s"; while WAITING, a
        // configured message is shown instead.
        String countdown = arena.getState() == ArenaState.STARTING ? 
                String.valueOf(arena.getCountdown()) + "s" : 
                plugin.getConfigManager().getRawMessage("countdown-waiting-scoreboard");

        for (int i = 0; i < lines.size(); i++) {
            String line = lines.get(i)
                    .replace("{arena_name}", arena.getName())
                    .replace("{player_count}", String.valueOf(arena.getTotalPlayers()))
                    .replace("{max_players}", String.valueOf(arena.getMaxTotalPlayers()))
                    .replace("{countdown}", countdown);
            // Scores run from lines.size() down to 1: with 5 lines, the first line gets score 5
            // and shows at the top. The spacing suffix stops identical template lines, such as
            // blank separators, from merging into one entry.
            setLine(sb, obj, lines.size() - i, line + getUniqueSpaces(i));
        }

        player.setScoreboard(sb);
    }

    public void updateGame(Player player) {
        Scoreboard sb = getOrCreate(player);
        Objective obj = getOrCreateObjective(sb, "cores_game", plugin.getConfigManager().getScoreboard("game-title"));
        PlayerData data = arena.getPlayerData(player.getUniqueId());
        int kills = data != null ? data.getKills() : 0;

        String intact = plugin.getConfigManager().getScoreboard("core-status-intact");
        String attacked = plugin.getConfigManager().getScoreboard("core-status-attacked");
        String destroyed = plugin.getConfigManager().getScoreboard("core-status-destroyed");

        // The cores map must hold a list for both RED and BLUE. Only the first two cores of each
        // team are shown, and an empty slot shows the destroyed symbol.
        var redCores = arena.getCores().get(Team.RED);
        var blueCores = arena.getCores().get(Team.BLUE);

        String rc1 = redCores.size() > 0 ? getCoreSymbol(redCores.get(0), intact, attacked, destroyed) : destroyed;
        String rc2 = redCores.size() > 1 ? getCoreSymbol(redCores.get(1), intact, attacked, destroyed) : destroyed;
        String bc1 = blueCores.size() > 0 ? getCoreSymbol(blueCores.get(0), intact, attacked, destroyed) : destroyed;
        String bc2 = blueCores.size() > 1 ? getCoreSymbol(blueCores.get(1), intact, attacked, destroyed) : destroyed;

        // 61 seconds gives minutes 1 and seconds 1, shown as 01:01.
        int minutes = arena.getTimeLeft() / 60;
        int seconds = arena.getTimeLeft() % 60;
        String timeLeft = String.format("%02d:%02d", minutes, seconds);

        List<String> lines = plugin.getConfigManager().getScoreboardLines("game-lines");
        for (int i = 0; i < lines.size(); i++) {
            String line = lines.get(i)
                    .replace("{arena_name}", arena.getName())
                    .replace("{alive_count}", String.valueOf(arena.getTotalPlayers()))
                    .replace("{player_kills}", String.valueOf(kills))
                    .replace("{time_left}", timeLeft)
                    .replace("{red_core_1}", rc1)
                    .replace("{red_core_2}", rc2)
                    .replace("{blue_core_1}", bc1)
                    .replace("{blue_core_2}", bc2);
            setLine(sb, obj, lines.size() - i, line + getUniqueSpaces(i));
        }

        player.setScoreboard(sb);
    }

    private String getCoreSymbol(CoreData core, String intact, String attacked, String destroyed) {
        return switch (core.getStatus()) {
            case INTACT -> intact;
            case UNDER_ATTACK -> attacked;
            case DESTROYED -> destroyed;
        };
    }

    public void remove(Player player) {
        boards.remove(player.getUniqueId());
        // A fresh empty board replaces both the sidebar and the tab teams set up for the match.
        player.setScoreboard(Bukkit.getScoreboardManager().getNewScoreboard());
        // Players hidden by updateTabList are shown again once the player is out of the match.
        for (Player other : Bukkit.getOnlinePlayers()) player.showPlayer(plugin, other);
    }

    private Scoreboard getOrCreate(Player player) {
        return boards.computeIfAbsent(player.getUniqueId(), k -> Bukkit.getScoreboardManager().getNewScoreboard());
    }

    /**
     * An objective that already exists is reused by name and only gets its title refreshed. The
     * sidebar slot is set only on first registration, so registering cores_game moves it into the
     * sidebar over cores_wait.
     */
    private Objective getOrCreateObjective(Scoreboard sb, String name, String title) {
        Objective obj = sb.getObjective(name);
        if (obj == null) {
            obj = sb.registerNewObjective(name, Criteria.DUMMY, title);
            obj.setDisplaySlot(DisplaySlot.SIDEBAR);
        } else {
            obj.setDisplayName(title);
        }
        return obj;
    }

    /**
     * Sidebar lines are entries keyed by their text, so changing a line means finding the entry
     * that holds this score and resetting it before the new text is added. Only the first entry
     * with a matching score is cleared.
     */
    private void setLine(Scoreboard sb, Objective obj, int score, String text) {
        for (String entry : sb.getEntries()) {
            Score s = obj.getScore(entry);
            if (s.getScore() == score) {
                sb.resetScores(entry);
                break;
            }
        }
        
        // Text is capped at 40 characters, counting colour codes and the spacing suffix.
        if (text.length() > 40) text = text.substring(0, 40);
        Score s = obj.getScore(text);
        s.setScore(score);
    }

    // Suffix that keeps otherwise identical lines distinct as scoreboard entries
    private String getUniqueSpaces(int index) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < index; i++) sb.append(" ");
        // Index 0 gets no suffix; index 3 gives a colour-reset code followed by three spaces, so
        // each line index ends in a different invisible tail.
        return sb.toString().isEmpty() ? "" : "\u00a7r" + sb;
    }

    public static void updateTabList(Cores plugin, Arena arena) {
        ScoreboardManager manager = Bukkit.getScoreboardManager();

        for (Player viewer : arena.getOnlinePlayers()) {
            PlayerData viewerData = arena.getPlayerData(viewer.getUniqueId());
            
            // Spectating viewers keep their current team colours and visibility untouched.
            if (viewerData != null && viewerData.isSpectator()) continue; 

            Scoreboard sb = viewer.getScoreboard();
            if (sb == null) sb = manager.getNewScoreboard();

            // Each Team gets a board team named from its constant, such as cores_red for RED, and
            // its colour and prefix are refreshed on every call.
            for (Team t : Team.values()) {
                String teamName = "cores_" + t.name().toLowerCase();
                org.bukkit.scoreboard.Team sbTeam = sb.getTeam(teamName);
                
                if (sbTeam == null) {
                    sbTeam = sb.registerNewTeam(teamName);
                }

                sbTeam.setColor(t.getColor());
                sbTeam.setPrefix(t.getColor().toString());

                // Members are added by player name, and names already on the team are skipped.
                for (Player member : arena.getOnlineTeamPlayers(t)) {
                    if (!sbTeam.hasEntry(member.getName())) {
                        sbTeam.addEntry(member.getName());
                    }
                }
            }

            // Players outside this arena and spectators inside it are hidden from the viewer;
            // every other participant is shown, which undoes any earlier hide.
            for (Player other : Bukkit.getOnlinePlayers()) {
                if (!arena.getPlayersMap().containsKey(other.getUniqueId())) {
                    viewer.hidePlayer(plugin, other); 
                    continue;
                }

                PlayerData od = arena.getPlayerData(other.getUniqueId());
                if (od != null && od.isSpectator()) {
                    viewer.hidePlayer(plugin, other);
                } else {
                    viewer.showPlayer(plugin, other);
                }
            }
        }
    }
}
