// Stand-in for Bukkit's Particle: the names that config.yml may choose.
package org.bukkit;

public enum Particle { FLAME, HEART, CLOUD, CRIT, SMOKE, PORTAL, NOTE }
