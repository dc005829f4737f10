/*
 * Keeps per-player counts of games played, wins and losses under stats.<uuid> in the stats
 * configuration, with 0 for players who have no entry; each increment reads the current value,
 * writes it plus one and saves at once.
 */
package net.selrizo.cores.config;

import java.util.UUID;

import net.selrizo.cores.Cores;

import org.bukkit.configuration.file.FileConfiguration;

public class StatsManager {

    private final Cores plugin;

    public StatsManager(Cores plugin) {
        this.plugin = plugin;
    }

    /**
     * Fetched on every call rather than cached, so reads and writes follow whatever stats
     * configuration object the config manager holds at that moment.
     */
    private FileConfiguration cfg() {
        return plugin.getConfigManager().getStatsConfig();
    }

    public int getGamesPlayed(UUID uuid) {
        return cfg().getInt("stats." + uuid + ".games_played", 0);
    }

    public int getWins(UUID uuid) {
        return cfg().getInt("stats." + uuid + ".wins", 0);
    }

    public int getLosses(UUID uuid) {
        return cfg().getInt("stats." + uuid + ".losses", 0);
    }

    public void addGamePlayed(UUID uuid) {
        cfg().set("stats." + uuid + ".games_played", getGamesPlayed(uuid) + 1);
        saveStats();
    }

    public void addWin(UUID uuid) {
        cfg().set("stats." + uuid + ".wins", getWins(uuid) + 1);
        saveStats();
    }

    public void addLoss(UUID uuid) {
        cfg().set("stats." + uuid + ".losses", getLosses(uuid) + 1);
        saveStats();
    }

    public void saveStats() {
        plugin.getConfigManager().saveStats();
    }
}
