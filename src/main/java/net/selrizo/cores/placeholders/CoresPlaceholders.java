/*
 * Serves PlaceholderAPI requests under the "cores" identifier, taking lifetime stats from the
 * stats manager and live match values from the arena the player is in. A request is resolved in
 * order: lifetime stats first, then keys that do not depend on an arena, then either named-arena
 * lookups for players outside a match or the player's own arena and match data. A null result
 * leaves the placeholder unrecognised, while an empty string renders as blank.
 */
package net.selrizo.cores.placeholders;

import me.clip.placeholderapi.expansion.PlaceholderExpansion;

import net.selrizo.cores.Cores;
import net.selrizo.cores.arena.Arena;
import net.selrizo.cores.config.StatsManager;
import net.selrizo.cores.models.PlayerData;
import net.selrizo.cores.models.Team;

import org.bukkit.entity.Player;
import org.jetbrains.annotations.NotNull;

public class CoresPlaceholders extends PlaceholderExpansion {
    private final Cores plugin;

    public CoresPlaceholders(Cores plugin) {
        this.plugin = plugin;
    }

    @Override
    public @NotNull String getIdentifier() {
        return "cores";
    }

    @Override
    public @NotNull String getAuthor() {
        return "ExampleAuthor";
    }

    @Override
    public @NotNull String getVersion() {
        return plugin.getDescription().getVersion();
    }

    @Override
    public boolean persist() {
        // Returning true keeps the expansion registered across PlaceholderAPI reloads.
        return true;
    }

    @Override
    public String onPlaceholderRequest(Player player, @NotNull String params) {
        // Requests with no player get an empty string, because the lookups below are keyed on the
        // player's UUID.
        if (player == null) return "";

        StatsManager stats = plugin.getStatsManager();

        switch (params) {
            case "stats_games_played": return String.valueOf(stats.getGamesPlayed(player.getUniqueId()));
            case "stats_wins": return String.valueOf(stats.getWins(player.getUniqueId()));
            case "stats_losses": return String.valueOf(stats.getLosses(player.getUniqueId()));
        }

        // The player's arena is looked up once and reused below; it is null when the player is in
        // no match.
        Arena arena = plugin.getArenaManager().getArenaOfPlayer(player.getUniqueId());
        if (params.equals("in_arena")) return arena != null ? "true" : "false";
        if (params.equals("arena_count")) return String.valueOf(plugin.getArenaManager().getArenas().size());
        
        if (arena == null) {
            // arena_<name>_<stat> lookups for players outside an arena
            if (params.startsWith("arena_")) {
                // A limit of 3 keeps stat names that contain underscores whole:
                // "arena_duels_max_players" splits into "arena", "duels" and "max_players". The
                // arena name ends at the first underscore after the prefix.
                String[] parts = params.split("_", 3);
                if (parts.length == 3) {
                    Arena a = plugin.getArenaManager().getArena(parts[1]);
                    if (a != null) return getArenaStat(a, parts[2]);
                }
            }
            // Unknown keys outside a match resolve to an empty string rather than null.
            return "";
        }

        PlayerData data = arena.getPlayerData(player.getUniqueId());

        // Inside a match, arena_<name>_<stat> keys are not matched here and fall through to null.
        return switch (params) {
            case "arena_name" -> arena.getName();
            case "arena_state" -> arena.getState().name();
            case "arena_players" -> String.valueOf(arena.getTotalPlayers());
            case "arena_max_players" -> String.valueOf(arena.getMaxTotalPlayers());
            case "arena_time_left" -> {
                int t = arena.getTimeLeft();
                // Seconds are shown as mm:ss, so 125 becomes 02:05.
                yield String.format("%02d:%02d", t / 60, t % 60);
            }
            case "arena_red_players" -> String.valueOf(arena.getTeamSize(Team.RED));
            case "arena_blue_players" -> String.valueOf(arena.getTeamSize(Team.BLUE));
            // Player-scoped keys fall back to neutral values when the player has no data in this
            // arena.
            case "player_kills" -> data != null ? String.valueOf(data.getKills()) : "0";
            case "player_cores_destroyed" -> data != null ? String.valueOf(data.getCoresDestroyed()) : "0";
            case "player_team" -> data != null && data.getTeam() != null ? data.getTeam().getDisplayName() : "none";
            case "player_team_color" -> data != null && data.getTeam() != null ? data.getTeam().getColor().toString() : "";
            case "player_spectator" -> data != null ? String.valueOf(data.isSpectator()) : "false";
            default -> null;
        };
    }

    private String getArenaStat(Arena arena, String stat) {
        return switch (stat) {
            case "state" -> arena.getState().name();
            case "players" -> String.valueOf(arena.getTotalPlayers());
            case "max_players" -> String.valueOf(arena.getMaxTotalPlayers());
            case "name" -> arena.getName();
            // Unknown stat names give an empty string.
            default -> "";
        };
    }
}
