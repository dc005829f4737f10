// Stand-in for a Bukkit Chest: the live inventory of a placed chest.
package org.bukkit.block;

import org.bukkit.inventory.Inventory;

public class Chest extends BlockState {
    private final Inventory inventory;

    public Chest(Block block, Inventory inventory) {
        super(block);
        this.inventory = inventory;
    }

    public Inventory getBlockInventory() { return inventory; }
}
