// Stand-in for Bukkit's InventoryView: an open menu above the player's own inventory.
package org.bukkit.inventory;

public class InventoryView {
    private final Inventory top, bottom;
    private final String title;

    public InventoryView(Inventory top, Inventory bottom, String title) {
        this.top = top;
        this.bottom = bottom;
        this.title = title;
    }

    public Inventory getTopInventory() { return top; }
    public Inventory getBottomInventory() { return bottom; }
    public String getTitle() { return title; }
}
