package net.selrizo.cores.utils;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.World;

/**
 * Locations as text: a readable form for /cores info, and "world,x,y,z,yaw,pitch" for the files.
 */
public class LocationUtils {

    public static String format(Location loc) {
        if (loc == null || loc.getWorld() == null) return "Not set";
        return String.format("%s: %.1f, %.1f, %.1f", loc.getWorld().getName(), loc.getX(), loc.getY(), loc.getZ());
    }

    public static String serialize(Location loc) {
        if (loc == null || loc.getWorld() == null) return null;
        return loc.getWorld().getName() + "," + loc.getX() + "," + loc.getY() + "," + loc.getZ()
            + "," + loc.getYaw() + "," + loc.getPitch();
    }

    /**
     * Null when the text is missing, malformed, or names a world that is not loaded.
     */
    public static Location deserialize(String text) {
        if (text == null) return null;
        String[] p = text.split(",");
        if (p.length < 6) return null;
        World world = Bukkit.getWorld(p[0]);
        if (world == null) return null;
        try {
            return new Location(world, Double.parseDouble(p[1]), Double.parseDouble(p[2]), Double.parseDouble(p[3]),
                Float.parseFloat(p[4]), Float.parseFloat(p[5]));
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
