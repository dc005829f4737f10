// Stand-in for Bukkit's CommandSender: anything that can receive messages and hold permissions.
package org.bukkit.command;

public abstract class CommandSender {
    public abstract String getName();
    public abstract void sendMessage(String message);
    public abstract boolean hasPermission(String name);
}
