// Stand-in for a Bukkit Block: a handle on one position of a stand-in World.
package org.bukkit.block;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.inventory.Inventory;

public class Block {
    private final World world;
    private final World.Pos pos;

    public Block(World world, int x, int y, int z) {
        this.world = world;
        this.pos = new World.Pos(x, y, z);
    }

    public World getWorld() { return world; }
    public Location getLocation() { return new Location(world, pos.x(), pos.y(), pos.z()); }
    public Material getType() { return world.blocks.getOrDefault(pos, Material.AIR); }

    /** A chest gets an empty 27-slot inventory; any other type drops the chest's. */
    public void setType(Material type) {
        if (type == Material.AIR) world.blocks.remove(pos); else world.blocks.put(pos, type);
        if (type != Material.CHEST) world.chests.remove(pos);
        else world.chests.computeIfAbsent(pos, p -> new Inventory(27, "Chest"));
    }

    public BlockState getState() {
        Inventory chest = world.chests.get(pos);
        return chest != null ? new Chest(this, chest) : new BlockState(this);
    }
}
