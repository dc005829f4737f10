// Stand-in for a Bukkit Inventory: numbered slots of item stacks.
package org.bukkit.inventory;

import java.util.HashMap;

public class Inventory {
    private final ItemStack[] slots;
    private final String title;

    public Inventory(int size, String title) {
        this.slots = new ItemStack[size];
        this.title = title;
    }

    public int getSize() { return slots.length; }
    public String getTitle() { return title; }
    public ItemStack getItem(int slot) { return slots[slot]; }
    public void setItem(int slot, ItemStack item) { slots[slot] = item; }
    public ItemStack[] getContents() { return slots.clone(); }
    public void clear() { java.util.Arrays.fill(slots, null); }

    public void setContents(ItemStack[] items) {
        clear();
        System.arraycopy(items, 0, slots, 0, Math.min(items.length, slots.length));
    }

    /** Puts each item into the first empty slot; what finds no room is handed back by index. */
    public HashMap<Integer, ItemStack> addItem(ItemStack... items) {
        HashMap<Integer, ItemStack> left = new HashMap<>();
        for (int i = 0; i < items.length; i++) {
            int free = java.util.Arrays.asList(slots).indexOf(null);
            if (free < 0) left.put(i, items[i]); else slots[free] = items[i];
        }
        return left;
    }
}
