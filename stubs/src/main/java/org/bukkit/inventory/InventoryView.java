// Stand-in for Bukkit's InventoryView: an open menu (above the player's own inventory) and its title.
package org.bukkit.inventory;

public class InventoryView {
    private final Inventory top;
    private final String title;

    public InventoryView(Inventory top, String title) {
        this.top = top;
        this.title = title;
    }

    public Inventory getTopInventory() { return top; }
    public String getTitle() { return title; }
}
