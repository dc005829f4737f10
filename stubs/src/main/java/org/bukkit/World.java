// Stand-in for a Bukkit World: keeps its blocks, chest contents and dropped items in memory.
package org.bukkit;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.bukkit.block.Block;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;

public class World {
    public record Pos(int x, int y, int z) {}

    private final String name;
    public final Map<Pos, Material> blocks = new HashMap<>();
    public final Map<Pos, Inventory> chests = new HashMap<>();
    public final List<Entity> entities = new ArrayList<>();

    public World(String name) { this.name = name; }

    public String getName() { return name; }
    public Block getBlockAt(int x, int y, int z) { return new Block(this, x, y, z); }
    public Chunk getChunkAt(int x, int z) { return new Chunk(this, x, z); }

    public <T extends Entity> List<T> getEntitiesByClass(Class<T> type) {
        return entities.stream().filter(type::isInstance).map(type::cast).collect(Collectors.toList());
    }

    /** Each player within two blocks of the spot sees the particles. */
    public void spawnParticle(Particle particle, Location location, int count, double offsetX, double offsetY, double offsetZ, double extra) {
        // The offsets and extra are ignored in this stub, while Bukkit uses them to spread the
        // particles around the spot.
        for (Player p : Bukkit.getServer().online.values())
            if (p.getWorld() == this && p.getLocation().distance(location) <= 2) p.particlesSeen.add(particle.name() + " x" + count);
    }
}
