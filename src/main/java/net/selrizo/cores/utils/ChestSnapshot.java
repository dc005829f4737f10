package net.selrizo.cores.utils;

import java.util.HashMap;
import java.util.Map;
import java.util.logging.Logger;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.BlockState;
import org.bukkit.block.Chest;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

/**
 * Saves the chests of an arena as text and puts them back. Only the block entities of the chunks
 * in the box are read, so a large box costs no more than its chunks.
 */
public class ChestSnapshot {

    /**
     * Every chest in the box spanning both spawns, widened by padding blocks on each side, with its
     * items as YAML text keyed by slot.
     */
    public static Map<Location, String> scan(Location a, Location b, int padding, Logger logger) {
        Map<Location, String> result = new HashMap<>();
        if (a == null || b == null || !a.getWorld().equals(b.getWorld())) {
            logger.warning("Chest scan skipped: both team spawns must be set in the same world.");
            return result;
        }
        World world = a.getWorld();
        int minX = Math.min(a.getBlockX(), b.getBlockX()) - padding, maxX = Math.max(a.getBlockX(), b.getBlockX()) + padding;
        int minY = Math.min(a.getBlockY(), b.getBlockY()) - padding, maxY = Math.max(a.getBlockY(), b.getBlockY()) + padding;
        int minZ = Math.min(a.getBlockZ(), b.getBlockZ()) - padding, maxZ = Math.max(a.getBlockZ(), b.getBlockZ()) + padding;
        for (int cx = minX >> 4; cx <= maxX >> 4; cx++) {
            for (int cz = minZ >> 4; cz <= maxZ >> 4; cz++) {
                for (BlockState state : world.getChunkAt(cx, cz).getTileEntities()) {
                    if (!(state instanceof Chest chest)) continue;
                    Location loc = state.getLocation();
                    if (loc.getBlockX() < minX || loc.getBlockX() > maxX || loc.getBlockY() < minY
                        || loc.getBlockY() > maxY || loc.getBlockZ() < minZ || loc.getBlockZ() > maxZ) continue;
                    result.put(loc, write(chest.getBlockInventory()));
                }
            }
        }
        logger.info("Chest scan found " + result.size() + " chests.");
        return result;
    }

    private static String write(Inventory inventory) {
        YamlConfiguration yaml = new YamlConfiguration();
        ItemStack[] contents = inventory.getContents();
        for (int slot = 0; slot < contents.length; slot++)
            if (contents[slot] != null) yaml.set(String.valueOf(slot), contents[slot]);
        return yaml.saveToString();
    }

    /**
     * Each location becomes a chest again holding exactly the saved items; what fails is logged.
     */
    public static void restore(Map<Location, String> snapshots, Logger logger) {
        for (Map.Entry<Location, String> entry : snapshots.entrySet()) {
            Location loc = entry.getKey();
            try {
                Block block = loc.getBlock();
                if (block.getType() != Material.CHEST) block.setType(Material.CHEST);
                Inventory inventory = ((Chest) block.getState()).getBlockInventory();
                YamlConfiguration yaml = new YamlConfiguration();
                yaml.loadFromString(entry.getValue());
                ItemStack[] contents = new ItemStack[inventory.getSize()];
                for (String slot : yaml.getKeys(false))
                    contents[Integer.parseInt(slot)] = yaml.getItemStack(slot);
                inventory.setContents(contents);
            } catch (Exception e) {
                logger.warning("Could not restore chest at " + LocationUtils.format(loc) + ": " + e);
            }
        }
    }
}
