// Stand-in for Bukkit's console sender: prints as [console] and holds every permission.
package org.bukkit.command;

import org.bukkit.Bukkit;

public class ConsoleCommandSender extends CommandSender {
    public String getName() { return "CONSOLE"; }
    public void sendMessage(String message) { Bukkit.getServer().print("console", message); }
    public boolean hasPermission(String name) { return true; }
}
