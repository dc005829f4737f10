// Stand-in for Bukkit's PotionEffectType.
package org.bukkit.potion;

public class PotionEffectType {
    /**
     * Only this type exists here; Bukkit defines every vanilla effect.
     */
    public static final PotionEffectType SLOW_DIGGING = new PotionEffectType("SLOW_DIGGING");

    private final String name;

    private PotionEffectType(String name) { this.name = name; }

    public String getName() { return name; }
}
