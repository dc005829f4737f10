// Stand-in for Bukkit's InventoryClickEvent: a click on one slot of an open view.
package org.bukkit.event.inventory;

import org.bukkit.entity.HumanEntity;
import org.bukkit.event.CancellableEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;

public class InventoryClickEvent extends CancellableEvent {
    private final HumanEntity who;
    private final InventoryView view;
    private final Inventory clicked;
    private final int slot;

    public InventoryClickEvent(HumanEntity who, InventoryView view, Inventory clicked, int slot) {
        this.who = who;
        this.view = view;
        this.clicked = clicked;
        this.slot = slot;
    }

    public HumanEntity getWhoClicked() { return who; }
    public InventoryView getView() { return view; }
    public Inventory getClickedInventory() { return clicked; }
    /**
     * Throws when no inventory was clicked, where Bukkit gives null for a click outside the
     * window.
     */
    public ItemStack getCurrentItem() { return clicked.getItem(slot); }
}
