/*
 * Parses the first argument of the /cores command and hands off to one private handler per
 * subcommand. The handlers fall into player actions (join, leave, stats, start, forcestart) and
 * admin setup of arenas, which is guarded by the cores.admin permission. Each handler checks its
 * guards in a fixed order (permission, sender type, argument count, arena lookup, value parsing)
 * and returns after the first failure with a config message. Setup handlers change the Arena
 * object and then call saveArenas, so every change is saved as soon as it is made. Tab completion
 * offers the same subcommands, using the same permissions as the handlers.
 */
package net.selrizo.cores.commands;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;
import java.util.stream.Collectors;

import net.selrizo.cores.Cores;
import net.selrizo.cores.arena.Arena;
import net.selrizo.cores.config.ConfigManager;
import net.selrizo.cores.config.StatsManager;
import net.selrizo.cores.gui.ArenaGui;
import net.selrizo.cores.models.ArenaState;
import net.selrizo.cores.models.CoreData;
import net.selrizo.cores.models.Team;
import net.selrizo.cores.utils.LocationUtils;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;

/**
 * Acts as both the executor and the tab completer, so one instance can serve both roles; its only
 * state is the plugin reference.
 */
public class CoresCommand implements CommandExecutor, TabCompleter {

    /**
     * Each handler reaches the config, arena and stats managers through this reference at the
     * moment it runs, instead of keeping its own copies.
     */
    private final Cores plugin;

    public CoresCommand(Cores plugin) {
        this.plugin = plugin;
    }

    /**
     * Reads args[0] as the subcommand; any later arguments are read by the handler, which checks
     * the array length itself before indexing.
     */
    @Override
    public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
        if (args.length == 0) {
            sendHelp(sender);
            return true;
        }

        // Lowercasing makes the match case-insensitive, so "/cores JOIN" and "/cores join" reach
        // the same handler.
        String sub = args[0].toLowerCase();
        switch (sub) {
            case "join" -> cmdJoin(sender);
            case "leave" -> cmdLeave(sender);
            case "stats" -> cmdStats(sender);
            case "start" -> cmdStart(sender);
            case "forcestart" -> cmdForceStart(sender);
            case "setlobby" -> cmdSetLobby(sender);
            case "createarena" -> cmdCreateArena(sender, args);
            case "deletearena" -> cmdDeleteArena(sender, args);
            case "setwaiting" -> cmdSetWaiting(sender, args);
            case "setspectator" -> cmdSetSpectator(sender, args);
            case "setspawn" -> cmdSetSpawn(sender, args);
            case "setcore" -> cmdSetCore(sender, args);
            case "setmaxplayers" -> cmdSetMaxPlayers(sender, args);
            case "setminplayers" -> cmdSetMinPlayers(sender, args);
            case "setmaxtime" -> cmdSetMaxTime(sender, args);
            case "enable" -> cmdEnable(sender, args);
            case "disable" -> cmdDisable(sender, args);
            case "reload" -> cmdReload(sender);
            case "info" -> cmdInfo(sender, args);
            case "rescanchests" -> cmdRescanChests(sender, args);
            // An unknown subcommand gets the same help as a bare "/cores" instead of an error, and
            // the help is filtered by the sender's permissions.
            default -> sendHelp(sender);
        }
        // Returning true in every case stops Bukkit from printing the plugin.yml usage text,
        // because the handlers already send their own feedback.
        return true;
    }

    /**
     * The three player lines are always sent; the rest appear only for the permissions that unlock
     * them.
     */
    private void sendHelp(CommandSender sender) {
        sender.sendMessage(plugin.getConfigManager().color("&6&l=== Cores Plugin ==="));
        sender.sendMessage(plugin.getConfigManager().color("&e/cores join &7- Open arena selection GUI"));
        sender.sendMessage(plugin.getConfigManager().color("&e/cores leave &7- Leave current arena"));
        sender.sendMessage(plugin.getConfigManager().color("&e/cores stats &7- View your stats"));
        if (sender.hasPermission("cores.admin")) {
            sender.sendMessage(plugin.getConfigManager().color("&c--- Admin Commands ---"));
            sender.sendMessage(plugin.getConfigManager().color("&e/cores setlobby &7- Set global lobby"));
            sender.sendMessage(plugin.getConfigManager().color("&e/cores createarena <name>"));
            sender.sendMessage(plugin.getConfigManager().color("&e/cores deletearena <name>"));
            sender.sendMessage(plugin.getConfigManager().color("&e/cores setwaiting <arena>"));
            sender.sendMessage(plugin.getConfigManager().color("&e/cores setspectator <arena>"));
            sender.sendMessage(plugin.getConfigManager().color("&e/cores setspawn <arena> <red|blue>"));
            sender.sendMessage(plugin.getConfigManager().color("&e/cores setcore <arena> <red|blue> <1|2>"));
            sender.sendMessage(plugin.getConfigManager().color("&e/cores setmaxplayers <arena> <amount>"));
            sender.sendMessage(plugin.getConfigManager().color("&e/cores setminplayers <arena> <amount>"));
            sender.sendMessage(plugin.getConfigManager().color("&e/cores setmaxtime <arena> <seconds>"));
            sender.sendMessage(plugin.getConfigManager().color("&e/cores enable <arena>"));
            sender.sendMessage(plugin.getConfigManager().color("&e/cores disable <arena>"));
            sender.sendMessage(plugin.getConfigManager().color("&e/cores rescanchests <arena> &7- Re-scan chests after map edits"));
            sender.sendMessage(plugin.getConfigManager().color("&e/cores info <arena>"));
            sender.sendMessage(plugin.getConfigManager().color("&e/cores reload"));
        }
        // The start and forcestart lines depend on their own permissions, not on cores.admin, so
        // an admin without cores.start does not see them.
        if (sender.hasPermission("cores.start")) {
            sender.sendMessage(plugin.getConfigManager().color("&e/cores start &7- Set countdown to 5s"));
        }
        if (sender.hasPermission("cores.forcestart")) {
            sender.sendMessage(plugin.getConfigManager().color("&e/cores forcestart &7- Force start immediately"));
        }
    }

    /**
     * The checks run in order: a console sender gets player-only, a player without cores.play gets
     * no-permission, and a player already in an arena is refused before the GUI opens.
     */
    private void cmdJoin(CommandSender sender) {
        if (!(sender instanceof Player player)) { sender.sendMessage(plugin.getConfigManager().getMessage("player-only")); return; }
        if (!sender.hasPermission("cores.play")) { sender.sendMessage(plugin.getConfigManager().getMessage("no-permission")); return; }

        Arena current = plugin.getArenaManager().getArenaOfPlayer(player.getUniqueId());
        // Blocks joining a second arena from the GUI while the player is still tracked in another
        // one.
        if (current != null) { player.sendMessage(plugin.getConfigManager().getMessage("already-in-arena")); return; }

        // Joining finishes inside the GUI; this command only opens it.
        ArenaGui.openMainGui(plugin, player);
    }

    /**
     * No permission check is made here, so any player who is in an arena can leave it.
     */
    private void cmdLeave(CommandSender sender) {
        if (!(sender instanceof Player player)) { sender.sendMessage(plugin.getConfigManager().getMessage("player-only")); return; }
        Arena arena = plugin.getArenaManager().getArenaOfPlayer(player.getUniqueId());
        if (arena == null) { player.sendMessage(plugin.getConfigManager().getMessage("not-in-arena")); return; }
        arena.leavePlayer(player);
    }

    /**
     * Reads the three counters from StatsManager by UUID and puts each into the {value}
     * placeholder of its own message.
     */
    private void cmdStats(CommandSender sender) {
        if (!(sender instanceof Player player)) { sender.sendMessage(plugin.getConfigManager().getMessage("player-only")); return; }
        StatsManager stats = plugin.getStatsManager();
        UUID uuid = player.getUniqueId();
        player.sendMessage(plugin.getConfigManager().getMessage("stats-header"));
        player.sendMessage(plugin.getConfigManager().getMessage("stats-games-played", "{value}", String.valueOf(stats.getGamesPlayed(uuid))));
        player.sendMessage(plugin.getConfigManager().getMessage("stats-wins", "{value}", String.valueOf(stats.getWins(uuid))));
        player.sendMessage(plugin.getConfigManager().getMessage("stats-losses", "{value}", String.valueOf(stats.getLosses(uuid))));
    }

    /**
     * Shortens the countdown of the caller's own arena; the caller cannot pick a different arena.
     */
    private void cmdStart(CommandSender sender) {
        if (!(sender instanceof Player player)) { sender.sendMessage(plugin.getConfigManager().getMessage("player-only")); return; }
        if (!sender.hasPermission("cores.start")) { sender.sendMessage(plugin.getConfigManager().getMessage("no-permission")); return; }
        Arena arena = plugin.getArenaManager().getArenaOfPlayer(player.getUniqueId());
        if (arena == null) { player.sendMessage(plugin.getConfigManager().getMessage("not-in-arena")); return; }
        // Only WAITING and STARTING are accepted; any other state is reported as a game already
        // running.
        if (arena.getState() != ArenaState.STARTING && arena.getState() != ArenaState.WAITING) {
            player.sendMessage(plugin.getConfigManager().color("&cThe game is already running.")); return;
        }
        // The player-count check comes after the state check, so a shorter countdown cannot start
        // a game that is too small.
        if (!arena.hasEnoughPlayers()) { player.sendMessage(plugin.getConfigManager().getMessage("not-enough-players")); return; }
        // Sets the countdown to 5 even when it is already lower, for example raising 3 back to 5.
        arena.setCountdown(5);
        arena.broadcastMessage(plugin.getConfigManager().getMessage("start-countdown-set"));
    }

    /**
     * Unlike start, this makes no state or player-count check; it broadcasts first so players read
     * the message before forceStart acts.
     */
    private void cmdForceStart(CommandSender sender) {
        if (!(sender instanceof Player player)) { sender.sendMessage(plugin.getConfigManager().getMessage("player-only")); return; }
        if (!sender.hasPermission("cores.forcestart")) { sender.sendMessage(plugin.getConfigManager().getMessage("no-permission")); return; }
        Arena arena = plugin.getArenaManager().getArenaOfPlayer(player.getUniqueId());
        if (arena == null) { player.sendMessage(plugin.getConfigManager().getMessage("not-in-arena")); return; }
        arena.broadcastMessage(plugin.getConfigManager().getMessage("forcestart"));
        arena.forceStart();
    }

    /**
     * The admin check runs before the sender-type check, so a console without cores.admin is told
     * no-permission, not player-only.
     */
    private void cmdSetLobby(CommandSender sender) {
        if (!requireAdmin(sender)) return;
        if (!(sender instanceof Player player)) { sender.sendMessage(plugin.getConfigManager().getMessage("player-only")); return; }
        // Stores the player's current location, so the lobby is set wherever the admin is
        // standing.
        plugin.getConfigManager().setLobbyLocation(player.getLocation());
        sender.sendMessage(plugin.getConfigManager().getMessage("lobby-set"));
    }

    /**
     * Only the existence check protects against duplicates; the name is passed on as typed.
     */
    private void cmdCreateArena(CommandSender sender, String[] args) {
        if (!requireAdmin(sender)) return;
        if (args.length < 2) { sender.sendMessage(plugin.getConfigManager().getMessage("invalid-usage", "{usage}", "/cores createarena <name>")); return; }
        String name = args[1];
        // arenaExists runs first, so an existing arena is never handed to createArena a second
        // time.
        if (plugin.getArenaManager().arenaExists(name)) { sender.sendMessage(plugin.getConfigManager().getMessage("arena-already-exists", "{arena}", name)); return; }
        plugin.getArenaManager().createArena(name);
        sender.sendMessage(plugin.getConfigManager().getMessage("arena-created", "{arena}", name));
    }

    /**
     * The arena is looked up directly instead of through getArenaOrMsg, but it sends the same
     * arena-not-found message.
     */
    private void cmdDeleteArena(CommandSender sender, String[] args) {
        if (!requireAdmin(sender)) return;
        if (args.length < 2) { sender.sendMessage(plugin.getConfigManager().getMessage("invalid-usage", "{usage}", "/cores deletearena <name>")); return; }
        String name = args[1];
        Arena arena = plugin.getArenaManager().getArena(name);
        if (arena == null) { sender.sendMessage(plugin.getConfigManager().getMessage("arena-not-found", "{arena}", name)); return; }
        // shutdown runs on the live arena before the manager drops it, so the arena can still act
        // on its own state while it is being removed.
        arena.shutdown();
        plugin.getArenaManager().deleteArena(name);
        sender.sendMessage(plugin.getConfigManager().getMessage("arena-deleted", "{arena}", name));
    }

    /**
     * The same pattern holds for the other location setters: the admin's current position becomes
     * the stored point, and saveArenas runs right after.
     */
    private void cmdSetWaiting(CommandSender sender, String[] args) {
        // The || short-circuits, so a sender who fails the admin check does not also get the
        // player-only message.
        if (!requireAdmin(sender) || !requirePlayer(sender)) return;
        if (args.length < 2) { sender.sendMessage(plugin.getConfigManager().getMessage("invalid-usage", "{usage}", "/cores setwaiting <arena>")); return; }
        Arena arena = getArenaOrMsg(sender, args[1]);
        if (arena == null) return;
        // The cast cannot fail because requirePlayer has already confirmed that the sender is a
        // Player.
        arena.setWaitingSpawn(((Player) sender).getLocation());
        plugin.getArenaManager().saveArenas();
        sender.sendMessage(plugin.getConfigManager().getMessage("waiting-spawn-set", "{arena}", arena.getName()));
    }

    private void cmdSetSpectator(CommandSender sender, String[] args) {
        if (!requireAdmin(sender) || !requirePlayer(sender)) return;
        if (args.length < 2) { sender.sendMessage(plugin.getConfigManager().getMessage("invalid-usage", "{usage}", "/cores setspectator <arena>")); return; }
        Arena arena = getArenaOrMsg(sender, args[1]);
        if (arena == null) return;
        arena.setSpectatorSpawn(((Player) sender).getLocation());
        plugin.getArenaManager().saveArenas();
        sender.sendMessage(plugin.getConfigManager().getMessage("spectator-spawn-set", "{arena}", arena.getName()));
    }

    /**
     * Needs three arguments; the arena is resolved before the team, so an unknown arena is
     * reported even when the team is also wrong.
     */
    private void cmdSetSpawn(CommandSender sender, String[] args) {
        if (!requireAdmin(sender) || !requirePlayer(sender)) return;
        if (args.length < 3) { sender.sendMessage(plugin.getConfigManager().getMessage("invalid-usage", "{usage}", "/cores setspawn <arena> <red|blue>")); return; }
        Arena arena = getArenaOrMsg(sender, args[1]);
        if (arena == null) return;
        // parseTeam has already told the sender about a bad team, so a null result here only needs
        // to return.
        Team team = parseTeam(sender, args[2]);
        if (team == null) return;
        arena.setTeamSpawn(team, ((Player) sender).getLocation());
        plugin.getArenaManager().saveArenas();
        sender.sendMessage(plugin.getConfigManager().getMessage("spawn-set", "{team}", team.getDisplayName(), "{arena}", arena.getName()));
    }

    /**
     * Needs four arguments: arena, team and core index. Each one is checked in turn, and the first
     * failure ends the command.
     */
    private void cmdSetCore(CommandSender sender, String[] args) {
        if (!requireAdmin(sender) || !requirePlayer(sender)) return;
        if (args.length < 4) { sender.sendMessage(plugin.getConfigManager().getMessage("invalid-usage", "{usage}", "/cores setcore <arena> <red|blue> <1|2>")); return; }
        Arena arena = getArenaOrMsg(sender, args[1]);
        if (arena == null) return;
        Team team = parseTeam(sender, args[2]);
        if (team == null) return;
        int index;
        try {
            // Non-numeric input such as "x" throws NumberFormatException, which is caught and
            // reported below.
            index = Integer.parseInt(args[3]);
        } catch (NumberFormatException e) {
            sender.sendMessage(plugin.getConfigManager().color("&cInvalid core index. Use 1 or 2.")); return;
        }
        // Numbers that parse but fall outside 1..2 are refused; for example "3" gives 3 and fails
        // here.
        if (index < 1 || index > 2) { sender.sendMessage(plugin.getConfigManager().color("&cCore index must be 1 or 2.")); return; }

        // The list is the arena's own list for this team, so changing it changes the arena itself.
        List<CoreData> coreList = arena.getCores().get(team);
        // Removing any core with the same index first means that setting red 2 twice leaves one
        // index-2 core, placed at the newer location.
        coreList.removeIf(c -> c.getIndex() == index);
        CoreData newCore = new CoreData(team, index, ((Player) sender).getLocation());
        coreList.add(newCore);
        // Puts a beacon at the player's block position, so the core marker is visible in the world
        // right away.
        newCore.getLocation().getBlock().setType(Material.BEACON);

        plugin.getArenaManager().saveArenas();
        sender.sendMessage(plugin.getConfigManager().getMessage("core-set", "{team}", team.getDisplayName(), "{arena}", arena.getName()));
    }

    /**
     * No range check is made here; the parsed int goes straight to the setter and is saved, so 0
     * or negative values are passed on.
     */
    private void cmdSetMaxPlayers(CommandSender sender, String[] args) {
        if (!requireAdmin(sender)) return;
        if (args.length < 3) { sender.sendMessage(plugin.getConfigManager().getMessage("invalid-usage", "{usage}", "/cores setmaxplayers <arena> <amount>")); return; }
        Arena arena = getArenaOrMsg(sender, args[1]);
        if (arena == null) return;
        try {
            // Parsing, setting and saving share one try block, so a bad number leaves the arena
            // unchanged and nothing is saved.
            int val = Integer.parseInt(args[2]);
            arena.setMaxPlayersPerTeam(val);
            plugin.getArenaManager().saveArenas();
            sender.sendMessage(plugin.getConfigManager().getMessage("max-players-set", "{arena}", arena.getName(), "{amount}", String.valueOf(val)));
        } catch (NumberFormatException e) {
            sender.sendMessage(plugin.getConfigManager().color("&cInvalid number."));
        }
    }

    private void cmdSetMinPlayers(CommandSender sender, String[] args) {
        if (!requireAdmin(sender)) return;
        if (args.length < 3) { sender.sendMessage(plugin.getConfigManager().getMessage("invalid-usage", "{usage}", "/cores setminplayers <arena> <amount>")); return; }
        Arena arena = getArenaOrMsg(sender, args[1]);
        if (arena == null) return;
        try {
            int val = Integer.parseInt(args[2]);
            arena.setMinPlayersPerTeam(val);
            plugin.getArenaManager().saveArenas();
            sender.sendMessage(plugin.getConfigManager().getMessage("min-players-set", "{arena}", arena.getName(), "{amount}", String.valueOf(val)));
        } catch (NumberFormatException e) {
            sender.sendMessage(plugin.getConfigManager().color("&cInvalid number."));
        }
    }

    /**
     * The value is in seconds, as the usage text and the {seconds} placeholder show; like the
     * player limits, it is not range-checked here.
     */
    private void cmdSetMaxTime(CommandSender sender, String[] args) {
        if (!requireAdmin(sender)) return;
        if (args.length < 3) { sender.sendMessage(plugin.getConfigManager().getMessage("invalid-usage", "{usage}", "/cores setmaxtime <arena> <seconds>")); return; }
        Arena arena = getArenaOrMsg(sender, args[1]);
        if (arena == null) return;
        try {
            int val = Integer.parseInt(args[2]);
            arena.setMaxGameTimeSeconds(val);
            plugin.getArenaManager().saveArenas();
            sender.sendMessage(plugin.getConfigManager().getMessage("max-time-set", "{arena}", arena.getName(), "{seconds}", String.valueOf(val)));
        } catch (NumberFormatException e) {
            sender.sendMessage(plugin.getConfigManager().color("&cInvalid number."));
        }
    }

    // ── Enable / Disable / Reload ─────────────────────────────────────────────

    private void cmdEnable(CommandSender sender, String[] args) {
        // Enabling needs a fully set-up arena; the message lists what isFullySetup is expected to
        // cover.
        if (!requireAdmin(sender)) return;
        if (args.length < 2) { sender.sendMessage(plugin.getConfigManager().getMessage("invalid-usage", "{usage}", "/cores enable <arena>")); return; }
        Arena arena = getArenaOrMsg(sender, args[1]);
        if (arena == null) return;
        // A half-configured arena is refused before any scheduling, so nothing is queued for it.
        if (!arena.isFullySetup()) {
            sender.sendMessage(plugin.getConfigManager().color(
                "&cArena is not fully set up yet! Set both team spawns, spectator spawn, waiting spawn and 2 cores per team first."));
            return;
        }
        // The scanning notice is sent at once; the confirmation arrives later, from the scheduled
        // task.
        sender.sendMessage(plugin.getConfigManager().color("&eScanning chests in arena &6'" + arena.getName() + "'&e … this may take a second."));
        // Enabling itself runs back on the main thread.
        Bukkit.getScheduler().runTaskAsynchronously(plugin, () -> {
            // runTask queues the inner work back onto the server thread, where Bukkit world access
            // is allowed; the snapshot count is read only after enableArena returns.
            Bukkit.getScheduler().runTask(plugin, () -> {
                plugin.getArenaManager().enableArena(arena);
                sender.sendMessage(plugin.getConfigManager().getMessage("arena-enabled", "{arena}", arena.getName())
                    + plugin.getConfigManager().color(" &7(&f" + arena.getChestSnapshots().size() + " chests snapshotted&7)"));
            });
        });
    }

    /**
     * /cores rescanchests <arena>
     * Re-scans the arena's chests and saves the snapshot.
     * Use this whenever map chests are edited outside of a live game.
     */
    private void cmdRescanChests(CommandSender sender, String[] args) {
        // Only a PLAYING arena is refused, so a rescan can run while players are waiting or
        // counting down.
        if (!requireAdmin(sender)) return;
        if (args.length < 2) { sender.sendMessage(plugin.getConfigManager().getMessage("invalid-usage", "{usage}", "/cores rescanchests <arena>")); return; }
        Arena arena = getArenaOrMsg(sender, args[1]);
        if (arena == null) return;
        if (arena.getState() == ArenaState.PLAYING) {
            sender.sendMessage(plugin.getConfigManager().color("&cCannot rescan while a game is running.")); return;
        }
        sender.sendMessage(plugin.getConfigManager().color("&eRescanning chests for arena &6'" + arena.getName() + "'&e …"));
        // The rescan is put off to a scheduled main-thread task, and saveArenas follows it so the
        // new snapshot is saved to disk.
        Bukkit.getScheduler().runTask(plugin, () -> {
            arena.buildChestSnapshot();
            plugin.getArenaManager().saveArenas();
            sender.sendMessage(plugin.getConfigManager().color(
                        "&aRescan complete. &f" + arena.getChestSnapshots().size() + " &achests snapshotted and saved."));
        });
    }

    /**
     * Disabling needs no set-up check, so an arena can be disabled in any state.
     */
    private void cmdDisable(CommandSender sender, String[] args) {
        if (!requireAdmin(sender)) return;
        if (args.length < 2) { sender.sendMessage(plugin.getConfigManager().getMessage("invalid-usage", "{usage}", "/cores disable <arena>")); return; }
        Arena arena = getArenaOrMsg(sender, args[1]);
        if (arena == null) return;
        // Players are left where they are, and a running match plays on (see Arena.setEnabled).
        arena.setEnabled(false);
        // Saves the enabled flag now, so the arena stays disabled after a restart.
        plugin.getArenaManager().saveArenas();
        sender.sendMessage(plugin.getConfigManager().getMessage("arena-disabled", "{arena}", arena.getName()));
    }

    /**
     * Reloads only through ConfigManager; the arena objects in memory are not reloaded here.
     */
    private void cmdReload(CommandSender sender) {
        if (!requireAdmin(sender)) return;
        plugin.getConfigManager().reload();
        // The prefix message and a fixed colored text are joined, so the reply does not need a
        // message key of its own.
        sender.sendMessage(plugin.getConfigManager().getMessage("prefix") + plugin.getConfigManager().color("&aPlugin reloaded."));
    }

    /**
     * Every line is read from the live arena object, so unsaved state such as the current player
     * count is shown as it is.
     */
    private void cmdInfo(CommandSender sender, String[] args) {
        if (!requireAdmin(sender)) return;
        if (args.length < 2) { sender.sendMessage(plugin.getConfigManager().getMessage("invalid-usage", "{usage}", "/cores info <arena>")); return; }
        Arena arena = getArenaOrMsg(sender, args[1]);
        if (arena == null) return;
        ConfigManager c = plugin.getConfigManager();
        sender.sendMessage(c.color("&6=== Arena: " + arena.getName() + " ==="));
        sender.sendMessage(c.color("&7Status: &f" + arena.getState()));
        sender.sendMessage(c.color("&7Enabled: &f" + arena.isEnabled()));
        sender.sendMessage(c.color("&7Fully Setup: &f" + arena.isFullySetup()));
        // The player count is shown as current over maximum, both read from the arena.
        sender.sendMessage(c.color("&7Players: &f" + arena.getTotalPlayers() + "/" + arena.getMaxTotalPlayers()));
        sender.sendMessage(c.color("&7Min Per Team: &f" + arena.getMinPlayersPerTeam()));
        sender.sendMessage(c.color("&7Max Game Time: &f" + arena.getMaxGameTimeSeconds() + "s"));
        // The /2 matches the two core indices that setcore accepts, so a count of 2/2 means both
        // cores of the team are set.
        sender.sendMessage(c.color("&7Red Cores: &f" + arena.getCores().get(Team.RED).size() + "/2"));
        sender.sendMessage(c.color("&7Blue Cores: &f" + arena.getCores().get(Team.BLUE).size() + "/2"));
        sender.sendMessage(c.color("&7Waiting Spawn: &f" + LocationUtils.format(arena.getWaitingSpawn())));
        sender.sendMessage(c.color("&7Spectator Spawn: &f" + LocationUtils.format(arena.getSpectatorSpawn())));
        sender.sendMessage(c.color("&7Red Spawn: &f" + LocationUtils.format(arena.getTeamSpawn(Team.RED))));
        sender.sendMessage(c.color("&7Blue Spawn: &f" + LocationUtils.format(arena.getTeamSpawn(Team.BLUE))));
    }

    // ── Helpers ───────────────────────────────────────────────────────────────

    private boolean requireAdmin(CommandSender sender) {
        // Shared guard that sends no-permission and returns false, so callers can just return.
        if (!sender.hasPermission("cores.admin")) { sender.sendMessage(plugin.getConfigManager().getMessage("no-permission")); return false; }
        return true;
    }

    private boolean requirePlayer(CommandSender sender) {
        // Sends player-only for console or command-block senders; callers may then cast the sender
        // to Player.
        if (!(sender instanceof Player)) { sender.sendMessage(plugin.getConfigManager().getMessage("player-only")); return false; }
        return true;
    }

    /**
     * Returns null after sending arena-not-found, so callers only need a null check and no message
     * of their own.
     */
    private Arena getArenaOrMsg(CommandSender sender, String name) {
        Arena arena = plugin.getArenaManager().getArena(name);
        if (arena == null) sender.sendMessage(plugin.getConfigManager().getMessage("arena-not-found", "{arena}", name));
        return arena;
    }

    /**
     * Matches red or blue without regard to case; any other text sends an error and yields null.
     */
    private Team parseTeam(CommandSender sender, String s) {
        return switch (s.toLowerCase()) {
            case "red" -> Team.RED;
            case "blue" -> Team.BLUE;
            default -> { sender.sendMessage(plugin.getConfigManager().color("&cInvalid team. Use 'red' or 'blue'.")); yield null; }
        };
    }

    /**
     * Suggestions depend on the argument position and on permission, following the same rules as
     * the handlers.
     */
    @Override
    public List<String> onTabComplete(CommandSender sender, Command cmd, String alias, String[] args) {
        List<String> completions = new ArrayList<>();
        if (args.length == 1) {
            List<String> subs = new ArrayList<>(Arrays.asList("join","leave","stats"));
            if (sender.hasPermission("cores.start")) subs.add("start");
            if (sender.hasPermission("cores.forcestart")) subs.add("forcestart");
            if (sender.hasPermission("cores.admin")) subs.addAll(Arrays.asList("setlobby","createarena","deletearena","setwaiting","setspectator","setspawn","setcore","setmaxplayers","setminplayers","setmaxtime","enable","disable","rescanchests","reload","info"));
            // Matches by prefix on the lowercased input; for example, an admin typing "se" gets
            // setlobby, setwaiting, setspectator, setspawn, setcore, setmaxplayers, setminplayers
            // and setmaxtime.
            return subs.stream().filter(s -> s.startsWith(args[0].toLowerCase())).collect(Collectors.toList());
        }
        if (args.length == 2 && sender.hasPermission("cores.admin")) {
            // createarena is left out of this list, so no arena names are offered where a new name
            // is expected.
            List<String> arenaCommands = Arrays.asList("deletearena","setwaiting","setspectator","setspawn","setcore","setmaxplayers","setminplayers","setmaxtime","enable","disable","rescanchests","info");
            if (arenaCommands.contains(args[0].toLowerCase())) {
                // Arena names come from the manager's map keys and are matched against the
                // lowercased prefix typed so far.
                return plugin.getArenaManager().getArenas().keySet().stream().filter(n -> n.startsWith(args[1].toLowerCase())).collect(Collectors.toList());
            }
        }
        // Only the subcommands that take a team get team names in the third position.
        if (args.length == 3 && sender.hasPermission("cores.admin") && (args[0].equalsIgnoreCase("setspawn") || args[0].equalsIgnoreCase("setcore"))) {
            return Arrays.asList("red","blue").stream().filter(s -> s.startsWith(args[2].toLowerCase())).collect(Collectors.toList());
        }
        if (args.length == 4 && args[0].equalsIgnoreCase("setcore") && sender.hasPermission("cores.admin")) {
            // The core indices are offered without filtering on what has been typed, since there
            // are only two.
            return Arrays.asList("1","2");
        }
        // Any other position or permission mix gets an empty list instead of null, so no
        // suggestions are shown.
        return completions;
    }
}
