// Stand-in for a Bukkit Chunk: a 16 by 16 column of a world and its block entities.
package org.bukkit;

import org.bukkit.block.BlockState;

public class Chunk {
    private final World world;
    private final int x, z;

    Chunk(World world, int x, int z) {
        this.world = world;
        this.x = x;
        this.z = z;
    }

    public BlockState[] getTileEntities() {
        return world.chests.keySet().stream().filter(p -> p.x() >> 4 == x && p.z() >> 4 == z)
            .map(p -> world.getBlockAt(p.x(), p.y(), p.z()).getState()).toArray(BlockState[]::new);
    }
}
