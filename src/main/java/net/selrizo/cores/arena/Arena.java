/*
 * Runs one two-team arena from join to reset. Players join a WAITING lobby and are balanced
 * between RED and BLUE. Once both teams reach the minimum, a one-second countdown task moves the
 * arena through STARTING into PLAYING, which starts a game timer, a core alarm task and a particle
 * task. Each second the game timer checks which cores have enemies within 5 blocks. Core
 * destruction and departures run checkWinCondition, and running out of time compares surviving
 * cores. endGame cancels the tasks and pays rewards, then after delays shows a summary, sends
 * everyone to the lobby and restores blocks, cores and chests through resetArena.
 */
package net.selrizo.cores.arena;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

import me.clip.placeholderapi.PlaceholderAPI;

import net.selrizo.cores.Cores;
import net.selrizo.cores.listeners.PlayerDamageListener;
import net.selrizo.cores.models.ArenaState;
import net.selrizo.cores.models.CoreData;
import net.selrizo.cores.models.CoreStatus;
import net.selrizo.cores.models.PlayerData;
import net.selrizo.cores.models.Team;
import net.selrizo.cores.scoreboard.ArenaScoreboard;
import net.selrizo.cores.utils.ChestSnapshot;
import net.selrizo.cores.utils.ItemUtils;

import org.bukkit.Bukkit;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.block.Block;
import org.bukkit.entity.Item;
import org.bukkit.entity.Player;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.scheduler.BukkitTask;

public class Arena {

    private final Cores plugin;
    private final String name;

    /**
     * Spawn points. isFullySetup needs all four, and the red spawn's world is what isInArenaWorld
     * treats as the arena world.
     */
    private Location waitingSpawn;
    private Location spectatorSpawn;
    private Location teamRedSpawn;
    private Location teamBlueSpawn;

    /**
     * assignTeam and canJoinTeam cap each team at maxPlayersPerTeam. hasEnoughPlayers needs
     * minPlayersPerTeam on both teams, and twice the minimum on both cuts the countdown to 30.
     */
    private int maxPlayersPerTeam = 4;
    private int minPlayersPerTeam = 2;
    /**
     * Match length in seconds. The game timer ends the match when gameTime reaches it, so 600
     * gives ten minutes.
     */
    private int maxGameTimeSeconds = 600;
    private boolean enabled = false;

    /**
     * The constructor creates both team keys, so cores.get(RED) and cores.get(BLUE) always return
     * a list.
     */
    private final Map<Team, List<CoreData>> cores = new HashMap<>();

    private ArenaState state = ArenaState.DISABLED;
    /**
     * Holds every member, spectators included. The spectator flag in PlayerData decides who counts
     * toward team sizes, and spectators repeats those UUIDs for the spectator broadcasts.
     */
    private final Map<UUID, PlayerData> players = new HashMap<>();
    private final List<UUID> spectators = new ArrayList<>();

    /**
     * Seconds left before start, seconds played, and the label of the last destroyed core used in
     * the destruction title.
     */
    private int countdown = 60;
    private int gameTime = 0;
    private String coreName = "";

    /**
     * Handles of the repeating tasks. endGame cancels and nulls each one so nothing keeps ticking
     * after a match.
     */
    private BukkitTask countdownTask;
    private BukkitTask gameTask;
    private BukkitTask particleTask;
    private BukkitTask alarmTask;

    private ArenaScoreboard scoreboardManager;
    private PlayerDamageListener damageListener;

    /**
     * resetArena sets each recorded location back to its material and each placed location to air,
     * then empties both. chestSnapshots is filled by buildChestSnapshot and replayed by
     * restoreChests.
     */
    private final Map<Location, Material> originalBlocks = new HashMap<>();
    private final List<Location> placedBlocks = new ArrayList<>();
    private final Map<Location, String> chestSnapshots = new HashMap<>();

    /**
     * coreAttackers holds, per core, the enemies found within 5 blocks at the last check.
     * alarmingCores holds cores that switched to UNDER_ATTACK and whose team the alarm task plays
     * a sound to.
     */
    private final Map<CoreData, Set<UUID>> coreAttackers = new HashMap<>();
    private final Set<CoreData> alarmingCores = new HashSet<>();
    private final Map<UUID, Long> fatiguedPlayers = new HashMap<>();

    /**
     * Seeds empty RED and BLUE core lists so every lookup by team finds one. The arena stays
     * DISABLED and not enabled until setEnabled(true).
     */
    public Arena(Cores plugin, String name) {
        this.plugin = plugin;
        this.name = name;
        this.cores.put(Team.RED, new ArrayList<>());
        this.cores.put(Team.BLUE, new ArrayList<>());
        this.scoreboardManager = new ArenaScoreboard(plugin, this);
    }

    public String getName() { return name; }
    public ArenaState getState() { return state; }
    public void setState(ArenaState s) { this.state = s; }

    public Location getWaitingSpawn() { return waitingSpawn; }
    public void setWaitingSpawn(Location l) { this.waitingSpawn = l; }
    public Location getSpectatorSpawn() { return spectatorSpawn; }
    public void setSpectatorSpawn(Location l) { this.spectatorSpawn = l; }
    /**
     * Any team other than RED maps to the blue spawn, in both the getter and the setter.
     */
    public Location getTeamSpawn(Team t) { return t == Team.RED ? teamRedSpawn : teamBlueSpawn; }
    public void setTeamSpawn(Team t, Location l) {
        if (t == Team.RED) teamRedSpawn = l; else teamBlueSpawn = l;
    }

    public int getMaxPlayersPerTeam() { return maxPlayersPerTeam; }
    public void setMaxPlayersPerTeam(int v) { this.maxPlayersPerTeam = v; }
    public int getMinPlayersPerTeam() { return minPlayersPerTeam; }
    public void setMinPlayersPerTeam(int v) { this.minPlayersPerTeam = v; }

    public int getMaxGameTimeSeconds() { return maxGameTimeSeconds; }
    public void setMaxGameTimeSeconds(int v) { this.maxGameTimeSeconds = v; }

    public boolean isEnabled() { return enabled; }
    /**
     * Disabling stops a countdown and forces DISABLED, except that a running match plays on and
     * resetArena leaves the arena DISABLED after it. Enabling only lifts DISABLED to WAITING,
     * restarting the countdown if enough players wait, and leaves any other state alone.
     */
    public void setEnabled(boolean v) {
        this.enabled = v;
        if (!v) {
            // Disable arena: mark as DISABLED state
            if (state != ArenaState.PLAYING && state != ArenaState.ENDING) state = ArenaState.DISABLED;
            // Unlike cancelCountdown, this does not reset the countdown value or announce
            // anything, so a STARTING arena just drops to DISABLED.
            if (countdownTask != null) { countdownTask.cancel(); countdownTask = null; }
        } else if (state == ArenaState.DISABLED) {
            state = ArenaState.WAITING;
            // Both teams at the minimum moves WAITING to STARTING through checkCountdownTrigger.
            if (!players.isEmpty() && hasEnoughPlayers()) checkCountdownTrigger();
        }
    }

    public Map<Team, List<CoreData>> getCores() { return cores; }
    public Map<UUID, PlayerData> getPlayersMap() { return players; }
    public List<UUID> getSpectators() { return spectators; }
    public int getCountdown() { return countdown; }
    public int getGameTime() { return gameTime; }
    /**
     * Seconds remaining. With 600 seconds and gameTime 590 this gives 10, and the game timer ends
     * the match when it reaches 0.
     */
    public int getTimeLeft() { return maxGameTimeSeconds - gameTime; }
    public ArenaScoreboard getScoreboardManager() { return scoreboardManager; }
    public Map<Location, Material> getOriginalBlocks() { return originalBlocks; }
    public List<Location> getPlacedBlocks() { return placedBlocks; }

    /**
     * Counts non-spectator entries whether or not the player is online.
     */
    public int getTotalPlayers() {
        return (int) players.values().stream().filter(p -> !p.isSpectator()).count();
    }

    public int getMaxTotalPlayers() { return maxPlayersPerTeam * 2; }

    /**
     * Members who are offline are dropped because Bukkit.getPlayer returns null for them.
     */
    public List<Player> getOnlinePlayers() {
        return players.keySet().stream()
            .map(Bukkit::getPlayer)
            .filter(Objects::nonNull)
            .collect(Collectors.toList());
    }

    public List<Player> getOnlineNonSpectators() {
        return players.entrySet().stream()
            .filter(e -> !e.getValue().isSpectator())
            .map(e -> Bukkit.getPlayer(e.getKey()))
            .filter(Objects::nonNull)
            .collect(Collectors.toList());
    }

    public List<Player> getOnlineTeamPlayers(Team team) {
        return players.entrySet().stream()
            .filter(e -> !e.getValue().isSpectator() && e.getValue().getTeam() == team)
            .map(e -> Bukkit.getPlayer(e.getKey()))
            .filter(Objects::nonNull)
            .collect(Collectors.toList());
    }

    /**
     * Offline entries still count, so a disconnected member holds a team slot until leavePlayer
     * removes the entry.
     */
    public int getTeamSize(Team team) {
        return (int) players.values().stream()
            .filter(p -> !p.isSpectator() && p.getTeam() == team)
            .count();
    }

    public PlayerData getPlayerData(UUID uuid) { return players.get(uuid); }

    /**
     * Needs all four spawns and at least two cores per team before anyone may join.
     */
    public boolean isFullySetup() {
        return waitingSpawn != null &&
               teamRedSpawn != null &&
               teamBlueSpawn != null &&
               spectatorSpawn != null &&
               cores.get(Team.RED).size() >= 2 &&
               cores.get(Team.BLUE).size() >= 2;
    }

    /**
     * Returns false when the arena is disabled or not set up, when the player is already in it, or
     * when both teams are full. A full arena does not fall back to spectating. During PLAYING and
     * ENDING every join becomes a spectator.
     */
    public boolean joinPlayer(Player player, boolean asSpectator) {
        if (!enabled || !isFullySetup()) return false;

        UUID uuid = player.getUniqueId();
        if (players.containsKey(uuid)) return false;

        PlayerData data = new PlayerData(uuid);

        if (!asSpectator && state != ArenaState.PLAYING && state != ArenaState.ENDING) {
            Team assigned = assignTeam();
            // Null means both teams are full. Returning before the put leaves no half-joined
            // entry.
            if (assigned == null) return false;

            data.setTeam(assigned);
            // Stored before the broadcast, so the joining player receives the join message too.
            players.put(uuid, data);

            // Use configurable placeholders for prefix/suffix
            String prefix = PlaceholderAPI.setPlaceholders(player, plugin.getConfigManager().getConfig().getString("prefix-placeholder"));
            String suffix = PlaceholderAPI.setPlaceholders(player, plugin.getConfigManager().getConfig().getString("suffix-placeholder"));
            broadcastMessage(plugin.getConfigManager().getMessage("join-arena",
                "{player}", player.getDisplayName(), "{arena}", name, "{prefix}", prefix, "{suffix}", suffix));

            player.sendMessage(plugin.getConfigManager().getMessage("team-joined", "{team}", assigned.getColoredName()));
            player.teleport(waitingSpawn);
            player.setGameMode(GameMode.ADVENTURE);
            player.getInventory().clear();
            giveWaitingItems(player);

            scoreboardManager.updateWaiting(player);
            // May move WAITING to STARTING, or shorten a running countdown when the lobby is
            // crowded.
            checkCountdownTrigger();

        } else {
            data.setSpectator(true);
            players.put(uuid, data);
            spectators.add(uuid);

            setupSpectator(player);
            // Only PLAYING selects the already-started text. A spectator joining during ENDING
            // gets the normal spectator-join message.
            player.sendMessage(state == ArenaState.PLAYING
                ? plugin.getConfigManager().getMessage("game-already-started-spectator")
                : plugin.getConfigManager().getMessage("spectator-join", "{arena}", name));
        }

        scoreboardManager.updateAll();
        return true;
    }

    /**
     * Removes the entry before broadcasting, so the leaver misses their own leave message and no
     * longer counts in team sizes or the win check.
     */
    public void leavePlayer(Player player) {
        UUID uuid = player.getUniqueId();
        PlayerData data = players.remove(uuid);
        spectators.remove(uuid);

        // The spectator list is cleaned even for non-members, and nothing else happens for them.
        if (data == null) return;

        String prefix = PlaceholderAPI.setPlaceholders(player, plugin.getConfigManager().getConfig().getString("prefix-placeholder"));
        String suffix = PlaceholderAPI.setPlaceholders(player, plugin.getConfigManager().getConfig().getString("suffix-placeholder"));
        broadcastMessage(plugin.getConfigManager().getMessage("leave-arena",
            "{player}", player.getDisplayName(), "{arena}", name, "{prefix}", prefix, "{suffix}", suffix));
        player.getInventory().clear();
        player.setGameMode(GameMode.SURVIVAL);
        // Removes any mining fatigue the core check applied.
        player.removePotionEffect(PotionEffectType.SLOW_DIGGING);
        scoreboardManager.remove(player);

        Location lobby = plugin.getConfigManager().getLobbyLocation();
        if (lobby != null) player.teleport(lobby);

        // A departure can empty a team, and checkWinCondition turns that into a win for the other
        // side.
        if (state == ArenaState.PLAYING) {
            checkWinCondition();
        } else if (state == ArenaState.STARTING || state == ArenaState.WAITING) {
            // cancelCountdown forces WAITING, resets to 60 and broadcasts the waiting message,
            // even when the arena was already WAITING.
            if (!hasEnoughPlayers()) cancelCountdown();
        }

        scoreboardManager.updateAll();
    }

    /**
     * Fills RED while it is no larger than BLUE, otherwise BLUE. With a maximum of 4: red 2 and
     * blue 2 gives RED, red 3 and blue 2 gives BLUE, red 4 and blue 3 gives BLUE, and red 4 and
     * blue 4 gives null.
     */
    private Team assignTeam() {
        int red = getTeamSize(Team.RED);
        int blue = getTeamSize(Team.BLUE);
        if (red < maxPlayersPerTeam && red <= blue) return Team.RED;
        if (blue < maxPlayersPerTeam) return Team.BLUE;
        return null;
    }

    /**
     * Open only if the team has room and is not larger than the other, counting the asking player
     * where they stand now. A blue player asking for red with red 3 and blue 2 is refused, because
     * 3 is not at most 2.
     */
    public boolean canJoinTeam(Team team) {
        int current = getTeamSize(team);
        int other = getTeamSize(team.getOpposite());
        return current < maxPlayersPerTeam && current <= other;
    }

    /**
     * Refuses non-members and spectators, and checks the move against current sizes before the
     * team changes.
     */
    public boolean joinTeam(Player player, Team team) {
        UUID uuid = player.getUniqueId();
        PlayerData data = players.get(uuid);
        if (data == null || data.isSpectator()) return false;
        if (!canJoinTeam(team)) return false;

        data.setTeam(team);
        player.sendMessage(plugin.getConfigManager().getMessage("team-joined", "{team}", team.getColoredName()));
        scoreboardManager.updateAll();
        checkCountdownTrigger();
        return true;
    }

    private void giveWaitingItems(Player player) {
        // Slot 8 gets the leave item and slot 0 the team selector, after joinPlayer has emptied
        // the inventory.
        player.getInventory().setItem(8, ItemUtils.createLeaveItem(plugin));
        player.getInventory().setItem(0, ItemUtils.createTeamSelectorItem(plugin));
    }

    /**
     * Both teams must reach the minimum, counting offline entries.
     */
    public boolean hasEnoughPlayers() {
        return getTeamSize(Team.RED) >= minPlayersPerTeam &&
               getTeamSize(Team.BLUE) >= minPlayersPerTeam;
    }

    /**
     * Runs after each join or team change. Too few players cancels, enough players in WAITING
     * starts a fresh 60-second countdown, and a crowded lobby caps what is left at 30.
     */
    private void checkCountdownTrigger() {
        if (!hasEnoughPlayers()) {
            cancelCountdown();
            return;
        }

        if (state == ArenaState.WAITING) {
            state = ArenaState.STARTING;
            countdown = 60;
            startCountdown();
        }

        // With a minimum of 2, four per team and 45 seconds left drops the countdown to 30. With
        // 20 left it stays at 20.
        if (getTeamSize(Team.RED) >= minPlayersPerTeam * 2 &&
            getTeamSize(Team.BLUE) >= minPlayersPerTeam * 2 &&
            countdown > 30) {
            countdown = 30;
        }
    }

    /**
     * Used whenever players fall short, and also by startGame when a team is empty.
     */
    private void cancelCountdown() {
        if (countdownTask != null) {
            countdownTask.cancel();
            countdownTask = null;
        }
        state = ArenaState.WAITING;
        countdown = 60;
        // {current} is the smaller team's size, so red 3 and blue 1 report 1 against the minimum.
        broadcastMessage(plugin.getConfigManager().getMessage("countdown-waiting",
            "{current}", String.valueOf(Math.min(getTeamSize(Team.RED), getTeamSize(Team.BLUE))),
            "{min}", String.valueOf(minPlayersPerTeam)));
        scoreboardManager.updateAll();
    }

    /**
     * Ticks every 20 game ticks, first after one second. Each tick rechecks players, starts at
     * zero, announces at 5 or below and on multiples of 10, then decrements. From 60 the game
     * starts on the 61st tick, because the zero check runs before the decrement.
     */
    private void startCountdown() {
        if (countdownTask != null) countdownTask.cancel();

        countdownTask = new BukkitRunnable() {
            @Override
            public void run() {
                if (!hasEnoughPlayers()) {
                    cancelCountdown();
                    cancel();
                    return;
                }

                if (countdown <= 0) {
                    cancel();
                    startGame();
                    return;
                }

                if (countdown <= 5 || countdown % 10 == 0) {
                    getOnlinePlayers().forEach(p ->
                        p.playSound(p.getLocation(), Sound.BLOCK_NOTE_BLOCK_BASS, 1f, 1f));
                    broadcastMessage(plugin.getConfigManager().getMessage("countdown-start",
                        "{seconds}", String.valueOf(countdown)));
                }

                countdown--;
                scoreboardManager.updateAll();
            }
        }.runTaskTimer(plugin, 20L, 20L);
    }

    /**
     * Only changes the number, and a running countdown task reads it on its next tick.
     */
    public void setCountdown(int seconds) { this.countdown = seconds; }

    /**
     * Skips the minimum-player check. startGame still needs one player per team and falls back to
     * WAITING otherwise.
     */
    public void forceStart() {
        if (countdownTask != null) countdownTask.cancel();
        startGame();
    }

    public void startGame() {
        // A second start during a match does nothing.
        if (state == ArenaState.PLAYING) return;
        // One player per team is enough here, below minPlayersPerTeam, so forced starts can run
        // small matches.
        if (getTeamSize(Team.RED) < 1 || getTeamSize(Team.BLUE) < 1) {
            cancelCountdown();
            return;
        }

        getOnlinePlayers().forEach(p ->
            p.playSound(p.getLocation(), Sound.ENTITY_PLAYER_LEVELUP, 1f, 1f));

        state = ArenaState.PLAYING;
        gameTime = 0;

        // Each core goes back to INTACT with an empty attacker set, and a missing beacon is placed
        // again, so every match begins with all cores standing.
        for (Team team : Team.values()) {
            for (CoreData core : cores.get(team)) {
                core.setStatus(CoreStatus.INTACT);
                coreAttackers.put(core, new HashSet<>());
                if (core.getLocation().getBlock().getType() != Material.BEACON)
                    core.getLocation().getBlock().setType(Material.BEACON);
            }
        }

        alarmingCores.clear();

        // Only online non-spectators are teleported and kitted. Offline entries keep their team
        // and are skipped.
        for (Player p : getOnlineNonSpectators()) {
            PlayerData data = players.get(p.getUniqueId());
            p.teleport(getTeamSpawn(data.getTeam()));
            p.setGameMode(GameMode.SURVIVAL);
            p.getInventory().clear();
            ItemUtils.giveDefaultKit(plugin, p);
            scoreboardManager.updateGame(p);
        }
        ArenaScoreboard.updateTabList(plugin, this);

        // Spectators who joined earlier are moved to the spectator spawn and set up again.
        for (UUID uid : spectators) {
            Player sp = Bukkit.getPlayer(uid);
            if (sp != null) setupSpectator(sp);
        }

        broadcastMessage(plugin.getConfigManager().getMessage("game-started"));

        // Started after state is PLAYING, because the alarm and particle tasks cancel themselves
        // on any other state.
        startGameTimer();
        startAlarmTask();
        startParticleTask();
        scoreboardManager.updateAll();
    }

    /**
     * gameTime is incremented before the check, so with 600 the match ends on the 600th tick,
     * about ten minutes after start. Core attack status is recomputed every tick, and that fills
     * the alarm set.
     */
    private void startGameTimer() {
        if (gameTask != null) gameTask.cancel();
        gameTask = new BukkitRunnable() {
            @Override
            public void run() {
                gameTime++;
                updateCoreAttackStatus();
                scoreboardManager.updateAll();
                if (getTimeLeft() <= 0) {
                    cancel();
                    endGameByTime();
                }
            }
        }.runTaskTimer(plugin, 20L, 20L);
    }

    /**
     * Reads sound, volume and pitch once per match. An unknown sound name falls back to the bell
     * sound. When the alarm is off in config, no task is scheduled.
     */
    private void startAlarmTask() {
        if (alarmTask != null) alarmTask.cancel();
        // The alarm can be turned off in the config (default: true)
        boolean alarmEnabled = plugin.getConfigManager().getConfig().getBoolean("core-alarm.enabled", true);
        if (!alarmEnabled) return;

        String soundName = plugin.getConfigManager().getConfig().getString("core-alarm.sound", "BLOCK_NOTE_BLOCK_PLING");
        float volume = (float) plugin.getConfigManager().getConfig().getDouble("core-alarm.volume", 1.0);
        float pitch = (float) plugin.getConfigManager().getConfig().getDouble("core-alarm.pitch", 0.5);
        Sound alarmSound;
        try { alarmSound = Sound.valueOf(soundName); }
        catch (Exception e) { alarmSound = Sound.BLOCK_BELL_USE; }
        final Sound sound = alarmSound;

        alarmTask = new BukkitRunnable() {
            @Override
            public void run() {
                // Once per second each core still UNDER_ATTACK plays the sound to its own team's
                // online players.
                if (state != ArenaState.PLAYING) { cancel(); return; }
                for (CoreData core : alarmingCores) {
                    if (core.getStatus() != CoreStatus.UNDER_ATTACK) continue;
                    for (Player ally : getOnlineTeamPlayers(core.getTeam())) {
                        ally.playSound(ally.getLocation(), sound, volume, pitch);
                    }
                }
            }
        }.runTaskTimer(plugin, 20L, 20L);
    }

    // Cosmetic particles only for players with the permission
    private void startParticleTask() {
        // Runs every 10 ticks and reads the particle name again on each run. An unknown name
        // throws inside the try, and nothing is shown that run.
        if (particleTask != null) particleTask.cancel();
        particleTask = new BukkitRunnable() {
            @Override
            public void run() {
                if (state != ArenaState.PLAYING) { cancel(); return; }
                String particleName = plugin.getConfigManager().getConfig().getString("cosmetic-particle", "FLAME");
                try {
                    Particle particle = Particle.valueOf(particleName);
                    for (Player p : getOnlineNonSpectators()) {
                        if (p.hasPermission("cores.cosmetic.particles")) {
                            // Five particles one block above the feet, spread 0.3, 0.5 and 0.3,
                            // with speed 0.
                            p.getWorld().spawnParticle(particle, p.getLocation().add(0, 1, 0), 5, 0.3, 0.5, 0.3, 0);
                        }
                    }
                } catch (Exception ignored) {}
            }
        }.runTaskTimer(plugin, 10L, 10L);
    }

    /**
     * Runs once per second from the game timer. An enemy within 5 blocks marks a core
     * UNDER_ATTACK, and none marks it INTACT. Fatigue is removed only when the enemy is more than
     * 5 blocks from every core that is not destroyed.
     */
    private void updateCoreAttackStatus() {
        for (Team team : Team.values()) {
            for (CoreData core : cores.get(team)) {
                // Destroyed cores keep DESTROYED and are never marked or alarmed again.
                if (core.getStatus() == CoreStatus.DESTROYED) continue;

                // Creates the set when startGame did not register this core.
                Set<UUID> attackers = coreAttackers.computeIfAbsent(core, k -> new HashSet<>());
                boolean hasNearby = false;

                for (Player enemy : getOnlineTeamPlayers(team.getOpposite())) {
                    double dist = enemy.getLocation().distance(core.getLocation());
                    if (dist <= 5.0) {
                        hasNearby = true;
                        attackers.add(enemy.getUniqueId());
                        // Fatigue also needs the enemy to aim at a beacon, as
                        // applyCoreMiningFatigue checks.
                        applyCoreMiningFatigue(enemy);
                    } else {
                        attackers.remove(enemy.getUniqueId());
                        // Remove fatigue if not near any core
                        if (!isNearAnyCore(enemy)) {
                            enemy.removePotionEffect(PotionEffectType.SLOW_DIGGING);
                        }
                    }
                }

                // An enemy at 4.9 blocks marks the core. If that enemy is at 5.1 on the next tick
                // and no one else is near, the core returns to INTACT and leaves the alarm set.
                CoreStatus newStatus = hasNearby ? CoreStatus.UNDER_ATTACK : CoreStatus.INTACT;
                // Allies are messaged only on the change to UNDER_ATTACK, not on every second it
                // lasts.
                if (newStatus != core.getStatus()) {
                    core.setStatus(newStatus);
                    if (newStatus == CoreStatus.UNDER_ATTACK) {
                        alarmingCores.add(core);
                        for (Player ally : getOnlineTeamPlayers(team)) {
                            ally.sendMessage(plugin.getConfigManager().getMessage("core-under-attack"));
                        }
                    } else {
                        alarmingCores.remove(core);
                    }
                }
            }
        }
    }

    // Mining fatigue only applied when targeting the core
    private void applyCoreMiningFatigue(Player player) {
        // Takes the block in the crosshair within 5 blocks. Any beacon counts, not only the core
        // being checked.
        Block targetBlock = player.getTargetBlockExact(5);
        if (targetBlock == null || targetBlock.getType() != Material.BEACON) return;
        int fatigueLevel = plugin.getConfigManager().getConfig().getInt("core-mining-fatigue.amplifier", 0);
        // Lasts 60 ticks (3 seconds) and is renewed each second while the condition holds.
        // Amplifier 0 is level I, and the flags make the effect ambient with no particles or icon.
        player.addPotionEffect(new PotionEffect(PotionEffectType.SLOW_DIGGING, 60, fatigueLevel, true, false, false));
    }

    /**
     * Checks cores of both teams that are not destroyed, so standing within 5 blocks of any of
     * them keeps the fatigue.
     */
    private boolean isNearAnyCore(Player player) {
        for (Team team : Team.values()) {
            for (CoreData core : cores.get(team)) {
                if (core.getStatus() == CoreStatus.DESTROYED) continue;
                if (player.getLocation().distance(core.getLocation()) <= 5.0) return true;
            }
        }
        return false;
    }

    /**
     * Marks the core destroyed, credits the destroyer, announces the loss and then checks whether
     * that team has cores left.
     */
    public void onCoreDestroyed(CoreData core, Player destroyer) {
        core.setStatus(CoreStatus.DESTROYED);
        // Leaving the alarm set stops the alarm sound for this core at once.
        alarmingCores.remove(core);
        Team coreTeam = core.getTeam();

        PlayerData data = players.get(destroyer.getUniqueId());
        if (data != null) data.addCoreDestroyed();
        // The label comes from the core index. Any other index keeps whatever label was set
        // before.
        if( core.getIndex() == 1 ) coreName = "Left Core";
        if( core.getIndex() == 2 ) coreName = "Right Core";

        broadcastTitle(coreTeam.getColor() + coreName, plugin.getConfigManager().getMessage("core-destroyed-subtitle", "{player}", data.getTeam().getColor().toString() + destroyer.getDisplayName()));
        broadcastMessage(plugin.getConfigManager().getMessage("core-destroyed", "{team}", coreTeam.getColoredName()));
        destroyer.sendMessage(plugin.getConfigManager().getMessage("core-destroyed-enemy", "{team}", coreTeam.getColoredName()));

        // Only the team that lost the core hears this sound.
        for (Player p : getOnlineTeamPlayers(coreTeam))
            p.playSound(p.getLocation(), Sound.ENTITY_WITHER_DEATH, 1f, 1f);

        scoreboardManager.updateAll();
        checkWinCondition();
    }

    /**
     * Both teams wiped is a draw. Otherwise a team with no surviving core loses, and otherwise a
     * team with no players loses if the other still has some. Both teams empty leaves the match
     * running until time runs out.
     */
    private void checkWinCondition() {
        if (state != ArenaState.PLAYING) return;

        boolean redDead = cores.get(Team.RED).stream().allMatch(c -> c.getStatus() == CoreStatus.DESTROYED);
        boolean blueDead = cores.get(Team.BLUE).stream().allMatch(c -> c.getStatus() == CoreStatus.DESTROYED);

        if (redDead && blueDead) endGame(null);
        else if (redDead) endGame(Team.BLUE);
        else if (blueDead) endGame(Team.RED);
        else if (getTeamSize(Team.RED) == 0 && getTeamSize(Team.BLUE) > 0) endGame(Team.BLUE);
        else if (getTeamSize(Team.BLUE) == 0 && getTeamSize(Team.RED) > 0) endGame(Team.RED);
    }

    /**
     * The team with more cores that are not destroyed wins. Equal counts, such as 1 and 1, give a
     * null winner and end as a draw.
     */
    private void endGameByTime() {
        long redCores = cores.get(Team.RED).stream().filter(c -> c.getStatus() != CoreStatus.DESTROYED).count();
        long blueCores = cores.get(Team.BLUE).stream().filter(c -> c.getStatus() != CoreStatus.DESTROYED).count();

        Team winner = null;
        if (redCores > blueCores) winner = Team.RED;
        else if (blueCores > redCores) winner = Team.BLUE;

        // endGame announces the draw itself.
        if (winner != null)
            broadcastMessage(plugin.getConfigManager().getMessage("game-ended-time", "{team}", winner.getColoredName()));

        endGame(winner);
    }

    public void endGame(Team winner) {
        // A second call while ENDING does nothing, so a departure or timeout during the delay
        // cannot end the match twice.
        if (state == ArenaState.ENDING) return;

        state = ArenaState.ENDING;

        // Every task is cancelled and nulled so none carries into the next match.
        if (gameTask != null) { gameTask.cancel(); gameTask = null; }
        if (countdownTask != null) { countdownTask.cancel(); countdownTask = null; }
        if (particleTask != null) { particleTask.cancel(); particleTask = null; }
        if (alarmTask != null) { alarmTask.cancel(); alarmTask = null; }
        alarmingCores.clear();

        for (Player p : getOnlineNonSpectators())
            p.removePotionEffect(PotionEffectType.SLOW_DIGGING);

        if (winner != null)
            broadcastMessage(plugin.getConfigManager().getMessage("game-ended-winner", "{team}", winner.getColoredName()));
        else
            broadcastMessage(plugin.getConfigManager().getMessage("game-ended-draw"));

        processEndRewards(winner);

        // The summary comes after 60 ticks (3 seconds). Teleport and reset follow 100 ticks (5
        // seconds) later, which matches the 5 seconds the summary announces.
        new BukkitRunnable() {
            @Override
            public void run() {
                sendEndSummary();
                new BukkitRunnable() {
                    @Override
                    public void run() {
                        teleportAllToLobby();
                        resetArena();
                    }
                }.runTaskLater(plugin, 100L);
            }
        }.runTaskLater(plugin, 60L);
    }

    /**
     * Every entry, spectators included, gets a game played. A draw records no win or loss, and a
     * spectator never gets a loss.
     * Per-kill commands run once per kill for each online winner, so 3 kills and 2 commands make 6
     * dispatches.
     */
    private void processEndRewards(Team winner) {
        for (Map.Entry<UUID, PlayerData> entry : players.entrySet()) {
            UUID uuid = entry.getKey();
            PlayerData data = entry.getValue();
            Player p = Bukkit.getPlayer(uuid);

            // The stat is added for offline entries as well, since only the UUID is needed.
            plugin.getStatsManager().addGamePlayed(uuid);

            if (winner == null) continue;

            if (data.getTeam() == winner) {
                plugin.getStatsManager().addWin(uuid);
                // Offline winners still get the win stat but no commands, because the command text
                // needs the online player's name.
                if (p != null) {
                    for (String cmd : plugin.getConfigManager().getEndCommandsPerWinner())
                        Bukkit.dispatchCommand(Bukkit.getConsoleSender(), cmd.replace("{player}", p.getName()));

                    for (int i = 0; i < data.getKills(); i++)
                        for (String cmd : plugin.getConfigManager().getEndCommandsPerKill())
                            Bukkit.dispatchCommand(Bukkit.getConsoleSender(), cmd.replace("{player}", p.getName()));
                }
            } else if (!data.isSpectator()) {
                plugin.getStatsManager().addLoss(uuid);
            }
        }
    }

    /**
     * Ranks by kills and then by cores destroyed, three entries each. Spectators take part with
     * their counts, and ties keep whatever order the sort leaves.
     */
    private void sendEndSummary() {
        broadcastMessage(plugin.getConfigManager().getMessage("end-summary-header"));
        broadcastMessage(plugin.getConfigManager().getMessage("end-summary-top-kills"));

        players.entrySet().stream()
            .sorted((a, b) -> b.getValue().getKills() - a.getValue().getKills())
            .limit(3).toList()
            .forEach(e -> {
                // Asking for the offline player covers members who left the server, and a missing
                // name prints as Unknown.
                String pName = Optional.ofNullable(Bukkit.getOfflinePlayer(e.getKey()).getName()).orElse("Unknown");
                Player player = Bukkit.getPlayer(e.getValue().getUuid());
                // Bukkit.getPlayer returns null for a member who is offline, and that null is what
                // goes to setPlaceholders.
                String prefix = PlaceholderAPI.setPlaceholders(player, plugin.getConfigManager().getConfig().getString("prefix-placeholder"));
                String suffix = PlaceholderAPI.setPlaceholders(player, plugin.getConfigManager().getConfig().getString("suffix-placeholder"));
                // The rank is this entry's position in a fresh full sort, plus one, so the top
                // entry at index 0 shows rank 1.
                broadcastMessage(plugin.getConfigManager().getMessage("end-summary-entry",
                    "{rank}", String.valueOf(players.entrySet().stream()
                        .sorted((a, b) -> b.getValue().getKills() - a.getValue().getKills())
                        .collect(Collectors.toList()).indexOf(e) + 1),
                    "{player}", pName, "{prefix}", prefix, "{suffix}", suffix,
                    "{value}", e.getValue().getKills() + " kills"));
        });

        broadcastMessage(plugin.getConfigManager().getMessage("end-summary-top-cores"));
        List<Map.Entry<UUID, PlayerData>> sortedCores = players.entrySet().stream()
            .sorted((a, b) -> b.getValue().getCoresDestroyed() - a.getValue().getCoresDestroyed())
            .limit(3).collect(Collectors.toList());

        // Here the rank is simply the loop position plus one.
        for (int i = 0; i < sortedCores.size(); i++) {
            String pName = Optional.ofNullable(Bukkit.getOfflinePlayer(sortedCores.get(i).getKey()).getName()).orElse("Unknown");
            Player player = Bukkit.getPlayer(sortedCores.get(i).getValue().getUuid());
            String prefix = PlaceholderAPI.setPlaceholders(player, plugin.getConfigManager().getConfig().getString("prefix-placeholder"));
            String suffix = PlaceholderAPI.setPlaceholders(player, plugin.getConfigManager().getConfig().getString("suffix-placeholder"));
            broadcastMessage(plugin.getConfigManager().getMessage("end-summary-entry",
                "{rank}", String.valueOf(i + 1), "{player}", pName,
                "{prefix}", prefix, "{suffix}", suffix,
                "{value}", sortedCores.get(i).getValue().getCoresDestroyed() + " cores"));
        }

        broadcastMessage(plugin.getConfigManager().getMessage("teleport-lobby-in", "{seconds}", "5"));
    }

    /**
     * Works on a copy of the keys, then clears both collections, so the arena is left with no
     * members. Offline members are dropped without a teleport.
     */
    private void teleportAllToLobby() {
        Location lobby = plugin.getConfigManager().getLobbyLocation();
        new ArrayList<>(players.keySet()).forEach(uid -> {
            Player p = Bukkit.getPlayer(uid);
            if (p != null) {
                p.getInventory().clear();
                p.setGameMode(GameMode.SURVIVAL);
                p.removePotionEffect(PotionEffectType.SLOW_DIGGING);
                scoreboardManager.remove(p);
                if (lobby != null) p.teleport(lobby);
            }
        });
        players.clear();
        spectators.clear();
    }

    /**
     * Recorded blocks are restored first and placed blocks cleared after, so a location in both
     * lists ends as air.
     */
    public void resetArena() {
        for (Map.Entry<Location, Material> entry : originalBlocks.entrySet())
            entry.getKey().getBlock().setType(entry.getValue());
        originalBlocks.clear();

        for (Location loc : placedBlocks)
            loc.getBlock().setType(Material.AIR);
        placedBlocks.clear();

        // Every core becomes a beacon again, whatever stands there now.
        for (Team team : Team.values()) {
            for (CoreData core : cores.get(team)) {
                core.setStatus(CoreStatus.INTACT);
                core.getLocation().getBlock().setType(Material.BEACON);
            }
        }

        restoreChests();

        coreAttackers.clear();
        alarmingCores.clear();
        fatiguedPlayers.clear();

        state = enabled ? ArenaState.WAITING : ArenaState.DISABLED;
        // The countdown and timer return to 60 and 0 for the next lobby.
        countdown = 60;
        gameTime = 0;
    }

    // Clear items on death, give the kit back on respawn
    public void onPlayerDeath(Player victim, Player killer) {
        // Clear ALL items and armor immediately
        victim.getInventory().clear();
        
        // Clear dropped items on the ground near death location
        victim.getWorld().getEntitiesByClass(Item.class).forEach(item -> {
            // Removes every item entity within 10 blocks of the victim, including items others
            // dropped there.
            if (item.getLocation().distance(victim.getLocation()) < 10) {
                item.remove();
            }
        });

        PlayerData data = players.get(victim.getUniqueId());
        // A victim who is not a member still loses the inventory and nearby items, but nothing
        // else happens.
        if (data == null) return;

        if (killer != null) {
            PlayerData kd = players.get(killer.getUniqueId());
            // A kill is credited only if the killer is a member, but the kill message is broadcast
            // either way.
            if (kd != null) kd.addKill();
            // Use configurable placeholders for prefix/suffix
            String victimPrefix = PlaceholderAPI.setPlaceholders(victim, plugin.getConfigManager().getConfig().getString("prefix-placeholder"));
            String victimSuffix = PlaceholderAPI.setPlaceholders(victim, plugin.getConfigManager().getConfig().getString("suffix-placeholder"));
            String killerPrefix = PlaceholderAPI.setPlaceholders(killer, plugin.getConfigManager().getConfig().getString("prefix-placeholder"));
            String killerSuffix = PlaceholderAPI.setPlaceholders(killer, plugin.getConfigManager().getConfig().getString("suffix-placeholder"));
            broadcastMessage(plugin.getConfigManager().getMessage("player-killed",
            "{killer}", killer.getName(), "{killerTeamColor}", kd != null ? kd.getTeam().getColor().toString() : "",
            "{victimTeamColor}", data.getTeam().getColor().toString(), "{victim}", victim.getName(), 
            "{victimPrefix}", victimPrefix, "{victimSuffix}", victimSuffix,
            "{killerPrefix}", killerPrefix, "{killerSuffix}", killerSuffix));

        }

        // The respawn is forced one tick later and the teleport and kit one tick after that, so
        // they act on the respawned player.
        new BukkitRunnable() {
            @Override
            public void run() {
                // A victim who logged out in that tick is skipped, and no teleport or kit follows.
                if (!victim.isOnline()) return;
                victim.spigot().respawn();
                
                new BukkitRunnable() {
                    @Override
                    public void run() {
                        // Uses the team read at the time of death.
                        victim.teleport(getTeamSpawn(data.getTeam()));
                        // Ensure inventory is clear and give fresh items
                        victim.getInventory().clear();
                        victim.removePotionEffect(PotionEffectType.SLOW_DIGGING);
                        ItemUtils.giveDefaultKit(plugin, victim);
                        scoreboardManager.updateGame(victim);
                    }
                }.runTaskLater(plugin, 1L);
            }
        }.runTaskLater(plugin, 1L);

        scoreboardManager.updateAll();
    }

    private void setupSpectator(Player player) {
        // Falls back to the waiting spawn when no spectator spawn is set. Flight is on unless the
        // config turns it off.
        player.teleport(spectatorSpawn != null ? spectatorSpawn : waitingSpawn);
        player.setGameMode(GameMode.SPECTATOR);
        player.getInventory().clear();
        if (plugin.getConfigManager().getConfig().getBoolean("spectator-fly", true)) {
            player.setAllowFlight(true);
            player.setFlying(true);
        }
    }

    public Map<Location, String> getChestSnapshots() { return chestSnapshots; }

    /**
     * Scans around the two team spawns with the configured padding (default 200) and replaces the
     * stored snapshot with the result, which resetArena later restores.
     */
    public Map<Location, String> buildChestSnapshot() {
        int padding = plugin.getConfigManager().getConfig().getInt("chest-scan-padding", 200);
        Map<Location, String> result = ChestSnapshot.scan(teamRedSpawn, teamBlueSpawn, padding, plugin.getLogger());
        chestSnapshots.clear();
        chestSnapshots.putAll(result);
        return result;
    }

    private void restoreChests() {
        // An empty snapshot means no scan was stored, so nothing is restored.
        if (chestSnapshots.isEmpty()) return;
        ChestSnapshot.restore(chestSnapshots, plugin.getLogger());
    }

    public void broadcastMessage(String message) {
        // Colors the text for each online member, spectators included.
        getOnlinePlayers().forEach(p -> p.sendMessage(plugin.getConfigManager().color(message)));
    }

    public void broadcastTitle(String title, String subtitle) {
        // Title and subtitle are sent as given, without the color step that chat messages get.
        getOnlinePlayers().forEach(p -> p.sendTitle(title, subtitle));
    }

    public void broadcastTeamMessage(Team team, String message) {
        // Reaches only online non-spectators on that team.
        getOnlineTeamPlayers(team).forEach(p ->
            p.sendMessage(plugin.getConfigManager().color(message)));
    }

    public void broadcastSpectatorMessage(String message) {
        for (UUID uid : spectators) {
            Player sp = Bukkit.getPlayer(uid);
            if (sp != null) sp.sendMessage(plugin.getConfigManager().color(message));
        }
    }

    /**
     * True within 15 blocks of either team spawn. The world is checked first because
     * Location.distance needs both points in one world. A block 14 blocks from the red spawn is
     * protected, and one 16 blocks away is not unless it is near blue.
     */
    public boolean isProtectedBlock(Location loc) {
        if (teamRedSpawn != null && loc.getWorld().equals(teamRedSpawn.getWorld())
            && loc.distance(teamRedSpawn) <= 15) return true;
        if (teamBlueSpawn != null && loc.getWorld().equals(teamBlueSpawn.getWorld())
            && loc.distance(teamBlueSpawn) <= 15) return true;
        return false;
    }

    public boolean isInArenaWorld(Location loc) {
        // Without a red spawn no location counts as inside the arena world.
        if (teamRedSpawn == null) return false;
        return loc.getWorld().equals(teamRedSpawn.getWorld());
    }

    /**
     * Stops every task and returns members to the lobby, but does not restore blocks or change
     * state.
     */
    public void shutdown() {
        if (gameTask != null) gameTask.cancel();
        if (countdownTask != null) countdownTask.cancel();
        if (particleTask != null) particleTask.cancel();
        if (alarmTask != null) alarmTask.cancel();
        teleportAllToLobby();
    }
}
