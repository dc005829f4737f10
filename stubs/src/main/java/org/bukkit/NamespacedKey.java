// Stand-in for Bukkit's NamespacedKey: a "namespace:key" name for tagged data.
package org.bukkit;

public final class NamespacedKey {
    private final String text;

    private NamespacedKey(String text) { this.text = text; }

    /**
     * Lowercases here; Bukkit returns null for upper-case keys.
     */
    public static NamespacedKey fromString(String text) { return new NamespacedKey(text.toLowerCase()); }

    @Override
    public boolean equals(Object o) { return o instanceof NamespacedKey k && k.text.equals(text); }

    @Override
    public int hashCode() { return text.hashCode(); }

    @Override
    public String toString() { return text; }
}
