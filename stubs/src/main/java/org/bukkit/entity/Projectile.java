// Stand-in for a Bukkit Projectile, such as an arrow, with the one who shot it.
package org.bukkit.entity;

import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.projectiles.ProjectileSource;

public class Projectile extends Entity {
    private final ProjectileSource shooter;

    public Projectile(Location location, ProjectileSource shooter) {
        super(UUID.randomUUID(), location);
        this.shooter = shooter;
    }

    public ProjectileSource getShooter() { return shooter; }
}
