// Stand-in for Bukkit's Material: the blocks and items the plug-in, its config and the console use.
package org.bukkit;

public enum Material {
    AIR, STONE, DIRT, GRASS_BLOCK, OAK_PLANKS, OAK_LOG, GLASS, SAND, OBSIDIAN, BEACON, CHEST,
    RED_CONCRETE, GREEN_CONCRETE, BLUE_CONCRETE, RED_BED, NETHER_STAR, COMPASS, BOOK, ARROW, BOW,
    IRON_SWORD, STONE_SWORD, DIAMOND_SWORD, IRON_PICKAXE, COOKED_BEEF, BREAD, APPLE, DIAMOND, EMERALD,
    GOLD_INGOT, IRON_INGOT;

    public static Material matchMaterial(String name) {
        try {
            return valueOf(name.trim().toUpperCase().replace("MINECRAFT:", ""));
        } catch (RuntimeException e) {
            return null;
        }
    }
}
