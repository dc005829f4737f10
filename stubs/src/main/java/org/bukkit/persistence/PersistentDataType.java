// Stand-in for Bukkit's PersistentDataType: names the kind of a tagged value.
package org.bukkit.persistence;

public interface PersistentDataType<P, C> {
    PersistentDataType<String, String> STRING = new PersistentDataType<>() {};
}
