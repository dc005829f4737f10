/*
 * Wraps config.yml for the rest of the plugin, translating '&' colour codes in every text it hands
 * out. Chat messages get the configured prefix, and {placeholder} values are substituted before
 * colouring. It also reads and writes the lobby location and the end-of-game command lists.
 * stats.yml is loaded once at construction and written back only when saveStats is called.
 */
package net.selrizo.cores.config;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.stream.Collectors;

import net.selrizo.cores.Cores;
import net.selrizo.cores.utils.LocationUtils;

import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;

/**
 * Reads config.yml (messages, menus, scoreboard, rewards, lobby) and keeps stats.yml. Every text
 * handed out has its '&' colour codes translated, so the same key always gives the same string.
 */
public class ConfigManager {

    private final Cores plugin;
    private final File statsFile;
    /**
     * Loaded once in the constructor. reload() re-reads config.yml only, never this file.
     */
    private final FileConfiguration stats;

    public ConfigManager(Cores plugin) {
        this.plugin = plugin;
        this.statsFile = new File(plugin.getDataFolder(), "stats.yml");
        this.stats = YamlConfiguration.loadConfiguration(statsFile);
    }

    public FileConfiguration getConfig() {
        return plugin.getConfig();
    }

    public void reload() {
        plugin.reloadConfig();
    }

    public String color(String text) {
        // Null becomes "", so a missing text never reaches a caller as null.
        return text == null ? "" : ChatColor.translateAlternateColorCodes('&', text);
    }

    /**
     * A chat line: the prefix, then the message. The pairs are ("{placeholder}", value).
     */
    public String getMessage(String key, String... pairs) {
        String text = getRawMessage(key, pairs);
        // The prefix key itself is returned without a second prefix. A missing key gives "", so
        // getMessage then returns only the prefix.
        return key.equals("prefix") ? text : getRawMessage("prefix") + text;
    }

    public String getRawMessage(String key, String... pairs) {
        String text = getConfig().getString("messages." + key, "");
        // Pairs are read two at a time, and a trailing unpaired argument is ignored. Example:
        // ("{player}", "Bob") turns "{player} joined" into "Bob joined". Replacement runs before
        // colouring, so '&' in a value is also translated.
        for (int i = 0; i + 1 < pairs.length; i += 2)
            text = text.replace(pairs[i], String.valueOf(pairs[i + 1]));
        return color(text);
    }

    public String getGui(String key) {
        // A missing gui entry falls back to the key itself, unlike messages and scoreboard, which
        // fall back to "".
        return color(getConfig().getString("gui." + key, key));
    }

    public List<String> getGuiList(String key) {
        return colorList("gui." + key);
    }

    public String getScoreboard(String key) {
        return color(getConfig().getString("scoreboard." + key, ""));
    }

    public List<String> getScoreboardLines(String key) {
        return colorList("scoreboard." + key);
    }

    private List<String> colorList(String path) {
        return getConfig().getStringList(path).stream().map(this::color).collect(Collectors.toList());
    }

    public Location getLobbyLocation() {
        // Null when no lobby is set or its world is not loaded.
        return LocationUtils.deserialize(getConfig().getString("lobby"));
    }

    public void setLobbyLocation(Location location) {
        getConfig().set("lobby", LocationUtils.serialize(location));
        // Written to disk at once, so the lobby survives a restart.
        plugin.saveConfig();
    }

    public List<String> getEndCommandsPerWinner() {
        return getConfig().getStringList("end-commands.per-winner");
    }

    public List<String> getEndCommandsPerKill() {
        return getConfig().getStringList("end-commands.per-kill");
    }

    public FileConfiguration getStatsConfig() {
        return stats;
    }

    public void saveStats() {
        try {
            stats.save(statsFile);
        } catch (IOException e) {
            plugin.getLogger().warning("Could not save stats.yml: " + e.getMessage());
        }
    }
}
