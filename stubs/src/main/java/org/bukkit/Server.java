// Stand-in for the Minecraft server: holds the worlds, players, commands, scheduler and output.
package org.bukkit;

import java.io.File;
import java.io.PrintStream;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginManager;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.scoreboard.ScoreboardManager;

public class Server {
    public final PrintStream out;
    public final File folder;
    public final Map<String, World> worlds = new LinkedHashMap<>();
    public final Map<String, Player> online = new LinkedHashMap<>();
    public final Map<UUID, String> knownNames = new HashMap<>();
    public final Map<String, PluginCommand> commands = new HashMap<>();
    /** Permission name to its plugin.yml default: true, false, op or not op. */
    public final Map<String, String> permissionDefaults = new HashMap<>();
    public final Set<String> ops = new LinkedHashSet<>();
    private final BukkitScheduler scheduler = new BukkitScheduler();
    private final PluginManager pluginManager = new PluginManager();
    private final ScoreboardManager scoreboardManager = new ScoreboardManager();
    private final ConsoleCommandSender console = new ConsoleCommandSender();

    public Server(PrintStream out, File folder) {
        this.out = out;
        this.folder = folder;
    }

    /** Prints one line that a receiver gets, colour codes stripped. */
    public void print(String receiver, String text) {
        out.println("[" + receiver + "] " + ChatColor.stripColor(text));
    }

    public BukkitScheduler getScheduler() { return scheduler; }
    public PluginManager getPluginManager() { return pluginManager; }
    public ScoreboardManager getScoreboardManager() { return scoreboardManager; }
    public ConsoleCommandSender getConsoleSender() { return console; }
    public World getWorld(String name) { return worlds.get(name); }

    public Player getPlayer(UUID uuid) {
        for (Player p : online.values()) if (p.getUniqueId().equals(uuid)) return p;
        return null;
    }

    /** Runs a registered command; one the stand-in does not know is only printed. */
    public boolean dispatchCommand(CommandSender sender, String line) {
        String[] parts = line.trim().split(" ", -1);
        PluginCommand command = commands.get(parts[0].toLowerCase());
        // A command without an executor counts as unknown here; Bukkit's PluginCommand falls back
        // to its plug-in.
        if (command == null || command.getExecutor() == null) {
            print("console", "command: " + line);
            return false;
        }
        String[] args = new String[parts.length - 1];
        System.arraycopy(parts, 1, args, 0, args.length);
        // The executor is called directly, skipping the permission test Bukkit's PluginCommand
        // makes first.
        return command.getExecutor().onCommand(sender, command, parts[0], args);
    }
}
