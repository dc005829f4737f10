// Stand-in for a Bukkit Player: keeps what the server knows of one player and prints what they receive.
package org.bukkit.entity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.OfflinePlayer;
import org.bukkit.Sound;
import org.bukkit.block.Block;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.plugin.Plugin;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.projectiles.ProjectileSource;
import org.bukkit.scoreboard.Scoreboard;

/**
 * Messages, titles, action bars, sounds and opened menus are only printed through the server under
 * the player's name.
 */
public class Player extends HumanEntity implements OfflinePlayer, ProjectileSource {
    private final String name;
    private final PlayerInventory inventory = new PlayerInventory();
    private GameMode gameMode = GameMode.SURVIVAL;
    private InventoryView openView;
    private boolean allowFlight, flying;
    private Scoreboard scoreboard = Bukkit.getScoreboardManager().getNewScoreboard();
    /** An effect with the tick at which it wears off. */
    private record Active(PotionEffect effect, long end) {}

    private final Map<PotionEffectType, Active> effects = new HashMap<>();
    public final Set<UUID> hidden = new LinkedHashSet<>();
    public final List<String> particlesSeen = new ArrayList<>();
    public Player killer;

    public Player(String name, UUID uuid, Location location) {
        super(uuid, location);
        this.name = name;
    }

    @Override
    public String getName() { return name; }
    public String getDisplayName() { return name; }
    public boolean isOnline() { return Bukkit.getServer().online.get(name) == this; }
    public boolean isOp() { return Bukkit.getServer().ops.contains(name); }

    @Override
    public void sendMessage(String message) { Bukkit.getServer().print(name, message); }
    public void sendTitle(String title, String subtitle) { sendMessage("title: " + title + " | " + subtitle); }
    public void sendActionBar(String message) { sendMessage("actionbar: " + message); }
    /**
     * The location, volume and pitch are ignored.
     */
    public void playSound(Location location, Sound sound, float volume, float pitch) { sendMessage("sound: " + sound.name()); }

    /** Ops hold every permission; others those that plugin.yml gives everyone. */
    @Override
    public boolean hasPermission(String permission) {
        // An op holds every node here, while in Bukkit an op still lacks a permission whose
        // default is false, and attachments are never consulted.
        return isOp() || "true".equals(Bukkit.getServer().permissionDefaults.get(permission));
    }

    public PlayerInventory getInventory() { return inventory; }
    public GameMode getGameMode() { return gameMode; }
    public void setGameMode(GameMode mode) { gameMode = mode; }
    public InventoryView getOpenInventory() { return openView; }

    public InventoryView openInventory(Inventory top) {
        openView = new InventoryView(top, top.getTitle());
        sendMessage("menu: " + top.getTitle());
        return openView;
    }

    public void closeInventory() { openView = null; }
    public void setAllowFlight(boolean allow) { allowFlight = allow; if (!allow) flying = false; }
    /**
     * Asking to fly without allowed flight silently leaves flying false, whereas Bukkit throws
     * IllegalArgumentException.
     */
    public void setFlying(boolean value) { flying = value && allowFlight; }
    public boolean isFlying() { return flying; }
    public Scoreboard getScoreboard() { return scoreboard; }
    public void setScoreboard(Scoreboard board) { scoreboard = board; }
    public Player getKiller() { return killer; }

    public void addPotionEffect(PotionEffect effect) {
        effects.put(effect.getType(), new Active(effect, Bukkit.getScheduler().getCurrentTick() + effect.getDuration()));
    }

    public void removePotionEffect(PotionEffectType type) {
        effects.remove(type);
    }

    /** The effects that have not worn off yet. */
    public List<PotionEffect> getActivePotionEffects() {
        long now = Bukkit.getScheduler().getCurrentTick();
        return effects.values().stream().filter(a -> a.end() > now).map(Active::effect).toList();
    }

    public void hidePlayer(Plugin plugin, Player other) { hidden.add(other.getUniqueId()); }
    public void showPlayer(Plugin plugin, Player other) { hidden.remove(other.getUniqueId()); }

    /** Follows the line of sight from the eyes, facing by yaw and pitch, to the first solid block. */
    public Block getTargetBlockExact(int maxDistance) {
        double yaw = Math.toRadians(location.getYaw()), pitch = Math.toRadians(location.getPitch());
        double dx = -Math.sin(yaw) * Math.cos(pitch), dy = -Math.sin(pitch), dz = Math.cos(yaw) * Math.cos(pitch);
        for (double d = 0; d <= maxDistance; d += 0.05) {
            Location at = getLocation().add(dx * d, 1.62 + dy * d, dz * d);
            // Any non-air block stops the ray here, where Bukkit's exact trace passes through
            // fluids.
            if (at.getBlock().getType() != Material.AIR) return at.getBlock();
        }
        return null;
    }

    public Spigot spigot() { return new Spigot(); }

    /**
     * respawn moves the player to the fixed point 0.5, 64, 0.5 of their current world and restores
     * nothing else.
     */
    public class Spigot {
        /** Back on its feet at the world's spawn. */
        public void respawn() { teleport(new Location(getWorld(), 0.5, 64, 0.5)); }
    }
}
