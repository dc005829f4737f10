/*
 * Holds one team core: its owning team, its index within that team, a block location and a mutable
 * status that starts as INTACT.
 */
package net.selrizo.cores.models;

import org.bukkit.Location;

public class CoreData {
    private final Team team;
    private final int index;
    private final Location location;
    private CoreStatus status;

    public CoreData(Team team, int index, Location location) {
        this.team = team;
        this.index = index;
        // The location is cloned on the way in and on the way out, so changing a caller's Location
        // never moves the stored core.
        this.location = location.clone();
        this.status = CoreStatus.INTACT;
    }

    public Team getTeam() {
        return team;
    }

    public int getIndex() {
        return index;
    }

    public Location getLocation() {
        return location.clone();
    }

    public CoreStatus getStatus() {
        return status;
    }

    public void setStatus(CoreStatus status) {
        this.status = status;
    }

    /**
     * Matches by block coordinates and world only, so a point such as (10.7, 64.2, 3.9) counts as
     * a hit for a core stored at (10, 64, 3).
     */
    public boolean isAt(Location loc) {
        return location.getBlockX() == loc.getBlockX() &&
               location.getBlockY() == loc.getBlockY() &&
               location.getBlockZ() == loc.getBlockZ() &&
               location.getWorld().equals(loc.getWorld());
    }
}
