// Stand-in for a Bukkit BlockState: a view of a block, here of a block entity.
package org.bukkit.block;

import org.bukkit.Location;

public class BlockState {
    private final Block block;

    public BlockState(Block block) { this.block = block; }

    public Location getLocation() { return block.getLocation(); }
}
