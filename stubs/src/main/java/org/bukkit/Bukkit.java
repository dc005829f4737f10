// Stand-in for Bukkit's static entry point; hands each call to the running stand-in Server.
package org.bukkit;

import java.util.Collection;
import java.util.UUID;

import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.scoreboard.ScoreboardManager;

public final class Bukkit {
    private static Server server;

    /**
     * This replaces any earlier server; Bukkit throws once one is set.
     */
    public static void setServer(Server s) { server = s; }
    public static Server getServer() { return server; }
    public static BukkitScheduler getScheduler() { return server.getScheduler(); }
    public static ScoreboardManager getScoreboardManager() { return server.getScoreboardManager(); }
    public static ConsoleCommandSender getConsoleSender() { return server.getConsoleSender(); }
    public static World getWorld(String name) { return server.getWorld(name); }
    public static Player getPlayer(UUID uuid) { return server.getPlayer(uuid); }
    public static Collection<? extends Player> getOnlinePlayers() { return server.online.values(); }

    public static boolean dispatchCommand(CommandSender sender, String commandLine) {
        return server.dispatchCommand(sender, commandLine);
    }

    public static OfflinePlayer getOfflinePlayer(UUID uuid) {
        Player online = getPlayer(uuid);
        if (online != null) return online;
        String name = server.knownNames.get(uuid);
        return new OfflinePlayer() {
            public String getName() { return name; }
            public UUID getUniqueId() { return uuid; }
        };
    }

    /**
     * The owner is dropped here, while Bukkit's inventory returns it from getHolder.
     */
    public static Inventory createInventory(InventoryHolder owner, int size, String title) {
        return new Inventory(size, title);
    }
}
