// Stand-in for a Bukkit Entity: something with a place in a world.
package org.bukkit.entity;

import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.command.CommandSender;

public abstract class Entity extends CommandSender {
    private final UUID uuid;
    protected Location location;

    protected Entity(UUID uuid, Location location) {
        this.uuid = uuid;
        this.location = location.clone();
    }

    public UUID getUniqueId() { return uuid; }
    public Location getLocation() { return location.clone(); }
    public World getWorld() { return location.getWorld(); }

    /**
     * Always succeeds and fires no event in this stub, while Bukkit's teleport can return false.
     */
    public boolean teleport(Location to) {
        location = to.clone();
        return true;
    }

    public void remove() { getWorld().entities.remove(this); }
    public String getName() { return getClass().getSimpleName(); }
    public void sendMessage(String message) {}
    public boolean hasPermission(String name) { return false; }
}
