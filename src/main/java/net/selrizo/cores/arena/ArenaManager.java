/*
 * Keeps the arenas in memory under their lower-cased names and mirrors them to arenas.yml. Every
 * change through createArena, deleteArena or enableArena rewrites the whole file, and loadArenas
 * rebuilds the map from it at startup. saveArenas writes each arena's spawns, cores, limits,
 * enabled flag and chest snapshots. loadArenas reads them back, using the defaults 2, 4 and 600
 * for the limits when a key is missing. Lookups by name lower-case the argument, so "Alpha",
 * "ALPHA" and "alpha" all reach the same arena.
 */
package net.selrizo.cores.arena;

import java.io.File;
import java.io.IOException;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import net.selrizo.cores.Cores;
import net.selrizo.cores.models.ArenaState;
import net.selrizo.cores.models.CoreData;
import net.selrizo.cores.models.Team;
import net.selrizo.cores.utils.LocationUtils;

import org.bukkit.Location;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.YamlConfiguration;

/**
 * Holds the arenas by lower-cased name and keeps them in arenas.yml.
 */
public class ArenaManager {

    private final Cores plugin;
    private final File file;
    /**
     * Insertion-ordered, so saving, the player search and ties in getBestArenaToJoin all follow
     * the order in which arenas were created or loaded.
     */
    private final Map<String, Arena> arenas = new LinkedHashMap<>();

    public ArenaManager(Cores plugin) {
        this.plugin = plugin;
        this.file = new File(plugin.getDataFolder(), "arenas.yml");
    }

    /**
     * Lower-cases the argument before the lookup, and throws if the name is null.
     */
    public Arena getArena(String name) { return arenas.get(name.toLowerCase()); }
    public boolean arenaExists(String name) { return arenas.containsKey(name.toLowerCase()); }
    public Map<String, Arena> getArenas() { return arenas; }

    public Arena createArena(String name) {
        // The Arena keeps the name as typed, while the key is lower-cased. An existing arena under
        // the same key is replaced, because no existence check happens here.
        Arena arena = new Arena(plugin, name);
        arenas.put(name.toLowerCase(), arena);
        saveArenas();
        return arena;
    }

    public void deleteArena(String name) {
        arenas.remove(name.toLowerCase());
        saveArenas();
    }

    /**
     * Scans the arenas in map order and returns the first one that lists the UUID as a player or a
     * spectator, or null when none does.
     */
    public Arena getArenaOfPlayer(UUID uuid) {
        for (Arena arena : arenas.values())
            if (arena.getPlayersMap().containsKey(uuid) || arena.getSpectators().contains(uuid)) return arena;
        return null;
    }

    public void enableArena(Arena arena) {
        // The chest snapshot is taken before the enabled flag is set, and both are written to disk
        // at once.
        arena.buildChestSnapshot();
        arena.setEnabled(true);
        saveArenas();
    }

    /**
     * The fullest enabled arena that is still gathering players and has room for one more.
     */
    public Arena getBestArenaToJoin() {
        // Example: a at 3/8 and b at 5/8, both WAITING, gives b. If b were at 8/8, the second
        // filter drops it and a is chosen. On a tie, max keeps the first arena in map order. When
        // no arena matches, the result is null.
        return arenas.values().stream()
            .filter(a -> a.isEnabled() && (a.getState() == ArenaState.WAITING || a.getState() == ArenaState.STARTING))
            .filter(a -> a.getTotalPlayers() < a.getMaxTotalPlayers())
            .max(Comparator.comparingInt(Arena::getTotalPlayers))
            .orElse(null);
    }

    public void saveArenas() {
        // A fresh YamlConfiguration is used each time, so an arena removed from the map also
        // disappears from the file.
        YamlConfiguration yaml = new YamlConfiguration();
        for (Map.Entry<String, Arena> entry : arenas.entrySet()) {
            Arena arena = entry.getValue();
            String path = "arenas." + entry.getKey() + ".";
            yaml.set(path + "name", arena.getName());
            // serialize gives null for an unset spawn, and setting null removes the key, so unset
            // spawns are left out of the file.
            yaml.set(path + "waiting", LocationUtils.serialize(arena.getWaitingSpawn()));
            yaml.set(path + "spectator", LocationUtils.serialize(arena.getSpectatorSpawn()));
            yaml.set(path + "red", LocationUtils.serialize(arena.getTeamSpawn(Team.RED)));
            yaml.set(path + "blue", LocationUtils.serialize(arena.getTeamSpawn(Team.BLUE)));
            for (Team team : Team.values())
                for (CoreData core : arena.getCores().get(team))
                    yaml.set(path + "cores." + team.name() + "." + core.getIndex(), LocationUtils.serialize(core.getLocation()));
            yaml.set(path + "min-players", arena.getMinPlayersPerTeam());
            yaml.set(path + "max-players", arena.getMaxPlayersPerTeam());
            yaml.set(path + "max-time", arena.getMaxGameTimeSeconds());
            yaml.set(path + "enabled", arena.isEnabled());
            // Chests are numbered 0, 1, 2 and so on in map order. The post-increment sits in the
            // second set, so both keys of one chest use the same number.
            int i = 0;
            for (Map.Entry<Location, String> chest : arena.getChestSnapshots().entrySet()) {
                yaml.set(path + "chests." + i + ".location", LocationUtils.serialize(chest.getKey()));
                yaml.set(path + "chests." + i++ + ".items", chest.getValue());
            }
        }
        try {
            yaml.save(file);
        } catch (IOException e) {
            // A failed write is only logged, and the arenas in memory stay as they are.
            plugin.getLogger().warning("Could not save arenas.yml: " + e.getMessage());
        }
    }

    public void loadArenas() {
        // Clearing first makes a repeated load replace the map rather than merge into it.
        arenas.clear();
        ConfigurationSection root = YamlConfiguration.loadConfiguration(file).getConfigurationSection("arenas");
        if (root == null) return;
        for (String key : root.getKeys(false)) {
            ConfigurationSection s = root.getConfigurationSection(key);
            // Falls back to the section key as the display name when "name" is missing.
            Arena arena = new Arena(plugin, s.getString("name", key));
            // A spawn in a world that is not loaded deserializes to null, so that spawn is left
            // unset.
            arena.setWaitingSpawn(LocationUtils.deserialize(s.getString("waiting")));
            arena.setSpectatorSpawn(LocationUtils.deserialize(s.getString("spectator")));
            arena.setTeamSpawn(Team.RED, LocationUtils.deserialize(s.getString("red")));
            arena.setTeamSpawn(Team.BLUE, LocationUtils.deserialize(s.getString("blue")));
            for (Team team : Team.values()) {
                ConfigurationSection coreSection = s.getConfigurationSection("cores." + team.name());
                if (coreSection == null) continue;
                for (String index : coreSection.getKeys(false)) {
                    Location loc = LocationUtils.deserialize(coreSection.getString(index));
                    // Cores and chests whose world is not loaded are dropped. A non-numeric index
                    // key makes parseInt throw and aborts the load.
                    if (loc != null) arena.getCores().get(team).add(new CoreData(team, Integer.parseInt(index), loc));
                }
            }
            arena.setMinPlayersPerTeam(s.getInt("min-players", 2));
            arena.setMaxPlayersPerTeam(s.getInt("max-players", 4));
            arena.setMaxGameTimeSeconds(s.getInt("max-time", 600));
            ConfigurationSection chests = s.getConfigurationSection("chests");
            if (chests != null) {
                for (String i : chests.getKeys(false)) {
                    Location loc = LocationUtils.deserialize(chests.getString(i + ".location"));
                    if (loc != null) arena.getChestSnapshots().put(loc, chests.getString(i + ".items"));
                }
            }
            // Enabled is applied after the snapshots are restored from the file, so enabling does
            // not rebuild them with a new scan.
            arena.setEnabled(s.getBoolean("enabled", false));
            // The file key is used as it stands, and saveArenas always writes it lower-cased.
            arenas.put(key, arena);
        }
    }
}
