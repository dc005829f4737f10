/*
 * Starts the plugin and shuts it down, acting as the hub that every other class reaches through
 * the three getters. onEnable writes the default config, then builds the config, stats and arena
 * managers, and loads the saved arenas before any command or listener can ask for them. It then
 * registers the command, the listeners and the placeholders. onDisable shuts each arena down, then
 * writes arenas and stats to disk.
 */
package net.selrizo.cores;

import net.selrizo.cores.arena.Arena;
import net.selrizo.cores.arena.ArenaManager;
import net.selrizo.cores.commands.CoresCommand;
import net.selrizo.cores.config.ConfigManager;
import net.selrizo.cores.config.StatsManager;
import net.selrizo.cores.listeners.BlockBreakListener;
import net.selrizo.cores.listeners.BlockPlaceListener;
import net.selrizo.cores.listeners.ChatListener;
import net.selrizo.cores.listeners.InventoryClickListener;
import net.selrizo.cores.listeners.LobbyItemListener;
import net.selrizo.cores.listeners.PlayerDamageListener;
import net.selrizo.cores.listeners.PlayerDeathListener;
import net.selrizo.cores.placeholders.CoresPlaceholders;

import org.bukkit.command.PluginCommand;
import org.bukkit.event.Listener;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * The class the server loads. It builds the managers, joins the command, listeners and
 * placeholders, and saves everything again on shutdown.
 */
public class Cores extends JavaPlugin {

    /**
     * Set only in onEnable, so these stay null if enabling stopped before reaching them.
     */
    private ConfigManager configManager;
    private ArenaManager arenaManager;
    private StatsManager statsManager;

    @Override
    public void onEnable() {
        // Runs first so that config.yml exists on disk before ConfigManager reads through
        // plugin.getConfig().
        saveDefaultConfig();
        configManager = new ConfigManager(this);
        statsManager = new StatsManager(this);
        arenaManager = new ArenaManager(this);
        // Arenas are loaded here, before the command and listeners are registered, so no handler
        // sees an empty map.
        arenaManager.loadArenas();

        CoresCommand command = new CoresCommand(this);
        // Bukkit returns null when "cores" is not declared in plugin.yml, and the next line would
        // then throw.
        PluginCommand cores = getCommand("cores");
        // One CoresCommand object handles both running the command and tab completion.
        cores.setExecutor(command);
        cores.setTabCompleter(command);

        PluginManager pm = getServer().getPluginManager();
        for (Listener listener : new Listener[] {
                new BlockBreakListener(this), new BlockPlaceListener(this), new ChatListener(this),
                new InventoryClickListener(this), new PlayerDamageListener(this),
                new LobbyItemListener(this), new PlayerDeathListener(this) })
            pm.registerEvents(listener, this);

        new CoresPlaceholders(this).register();
    }

    @Override
    public void onDisable() {
        // Skips the save when onEnable never reached the arena manager, which would otherwise
        // throw here.
        if (arenaManager == null) return;
        for (Arena arena : arenaManager.getArenas().values()) arena.shutdown();
        arenaManager.saveArenas();
        statsManager.saveStats();
    }

    public ConfigManager getConfigManager() { return configManager; }
    public ArenaManager getArenaManager() { return arenaManager; }
    public StatsManager getStatsManager() { return statsManager; }
}
