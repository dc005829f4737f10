// Stand-in for a player's own inventory; slots 0 to 8 are the hotbar.
package org.bukkit.inventory;

public class PlayerInventory extends Inventory {
    public PlayerInventory() { super(36, "Inventory"); }
}
