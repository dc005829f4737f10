// Stand-in server's console: loads the plug-in jar through plugin.yml, enables it, and acts out
// players from typed lines until "stop" or the end of input. See the README for the lines.
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

import me.clip.placeholderapi.PlaceholderAPI;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Item;
import org.bukkit.entity.Player;
import org.bukkit.entity.Projectile;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scoreboard.Objective;
import org.bukkit.scoreboard.DisplaySlot;
import org.yaml.snakeyaml.Yaml;

public class Console {
    private final Server server;
    private final World world = new World("world");
    private final File state;
    private JavaPlugin plugin;

    /** java -jar standin-server.jar PLUGIN_JAR [SERVER_FOLDER] */
    public static void main(String[] args) throws Exception {
        Console console = new Console(new File(args.length > 1 ? args[1] : "server"), System.out);
        console.load(new File(args[0]));
        console.run(new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8)));
    }

    public Console(File folder, PrintStream out) {
        server = new Server(out, folder);
        Bukkit.setServer(server);
        server.worlds.put(world.getName(), world);
        state = new File(folder, "world.yml");
        loadWorld();
    }

    /** Reads plugin.yml from the jar (or classes folder), registers its commands and enables it. */
    @SuppressWarnings("unchecked")
    public void load(File pluginFile) throws Exception {
        URLClassLoader loader = new URLClassLoader(new java.net.URL[] {pluginFile.toURI().toURL()}, Console.class.getClassLoader());
        Map<String, Object> yml;
        try (InputStream in = loader.findResource("plugin.yml").openStream()) {
            yml = new Yaml().load(in);
        }
        String name = (String) yml.get("name");
        ((Map<String, Object>) yml.getOrDefault("commands", Map.of())).keySet()
            .forEach(c -> server.commands.put(c.toLowerCase(), new PluginCommand(c)));
        ((Map<String, Map<String, Object>>) yml.getOrDefault("permissions", Map.of()))
            .forEach((perm, info) -> server.permissionDefaults.put(perm, String.valueOf(info.get("default"))));
        plugin = (JavaPlugin) loader.loadClass((String) yml.get("main")).getDeclaredConstructor().newInstance();
        plugin.init(new PluginDescriptionFile(name, String.valueOf(yml.get("version"))),
            new File(server.folder, "plugins/" + name));
        plugin.onEnable();
        server.print("console", "Enabled " + name + " " + plugin.getDescription().getVersion());
    }

    public void run(BufferedReader in) throws Exception {
        for (String line; (line = in.readLine()) != null; ) {
            if (!handle(line)) break;
        }
        stop();
    }

    public void stop() {
        plugin.onDisable();
        saveWorld();
        server.print("console", "Server stopped");
    }

    /** Acts out one line; false once it is "stop". */
    public boolean handle(String line) {
        line = line.stripLeading().replace("\r", "");
        if (line.isBlank() || line.startsWith("#")) return true;
        server.out.println("> " + line);
        String[] t = line.split(" ");
        try {
            switch (t[0]) {
                case "stop" -> { return false; }
                // No PlayerJoinEvent is fired here, and quit fires no PlayerQuitEvent, though
                // Bukkit fires both.
                case "login" -> login(t[1]);
                case "op" -> { server.ops.add(t[1]); say(t[1] + " is now an op"); }
                case "quit" -> { player(t[1]).closeInventory(); server.online.remove(t[1]); say(t[1] + " left the game"); }
                case "console" -> server.dispatchCommand(server.getConsoleSender(), line.substring(line.indexOf('/') + 1));
                case "tab" -> tab(t[1], line.substring(line.indexOf('/') + 1));
                case "tp" -> player(t[1]).teleport(new Location(world, num(t[2]), num(t[3]), num(t[4]),
                    t.length > 6 ? (float) num(t[5]) : 0, t.length > 6 ? (float) num(t[6]) : 0));
                case "setblock" -> block(t, 1).setType(Material.valueOf(t[4].toUpperCase()));
                case "chest" -> chest(t);
                case "block" -> showBlock(block(t, 1));
                case "break" -> breakBlock(player(t[1]), block(t, 2));
                case "place" -> place(player(t[1]), block(t, 2), Material.valueOf(t[5].toUpperCase()));
                case "click" -> click(player(t[1]), t[2].equals("inv"), Integer.parseInt(t[t.length - 1]));
                case "use" -> use(player(t[1]), Integer.parseInt(t[2]));
                case "hit" -> hit(player(t[1]), player(t[2]), t.length > 3 && t[3].equals("arrow"));
                case "kill" -> kill(player(t[1]), t.length > 2 ? player(t[2]) : null);
                case "chat" -> chat(player(t[1]), rest(line));
                // Time moves only on this line; a Bukkit server advances twenty ticks each second
                // on its own.
                case "tick" -> server.getScheduler().tick(Long.parseLong(t[1]));
                case "show" -> show(player(t[1]));
                case "papi" -> say(PlaceholderAPI.setPlaceholders(player(t[1]), rest(line)));
                default -> {
                    if (t.length > 1 && t[1].startsWith("/")) server.dispatchCommand(player(t[0]), line.substring(line.indexOf('/') + 1));
                    else say("Unknown line: " + line);
                }
            }
        } catch (NoSuchPlayer e) {
            say("No player online named " + e.getMessage());
        } catch (RuntimeException e) {
            say("Error: " + e);
            e.printStackTrace(server.out);
        }
        return true;
    }

    private static class NoSuchPlayer extends RuntimeException {
        NoSuchPlayer(String name) { super(name); }
    }

    private void say(String text) { server.print("console", text); }
    private static String rest(String line) {
        String[] parts = line.split(" ", 3);
        return parts.length > 2 ? parts[2] : "";
    }

    private static double num(String s) { return Double.parseDouble(s); }
    private Block block(String[] t, int i) { return world.getBlockAt(Integer.parseInt(t[i]), Integer.parseInt(t[i + 1]), Integer.parseInt(t[i + 2])); }

    private Player player(String name) {
        Player p = server.online.get(name);
        if (p == null) throw new NoSuchPlayer(name);
        return p;
    }

    private void login(String name) {
        UUID uuid = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
        server.online.put(name, new Player(name, uuid, new Location(world, 0.5, 64, 0.5)));
        server.knownNames.put(uuid, name);
        say(name + " joined the game");
    }

    private boolean call(Event event, String what) {
        server.getPluginManager().callEvent(event);
        boolean cancelled = event instanceof Cancellable c && c.isCancelled();
        if (cancelled) say(what + " cancelled");
        return !cancelled;
    }

    private void tab(String name, String text) {
        CommandSender sender = name.equals("console") ? server.getConsoleSender() : player(name);
        String[] parts = text.split(" ", -1);
        PluginCommand command = server.commands.get(parts[0].toLowerCase());
        List<String> offered = command == null || command.getTabCompleter() == null ? List.of()
            : command.getTabCompleter().onTabComplete(sender, command, parts[0], java.util.Arrays.copyOfRange(parts, 1, parts.length));
        say("completions: " + String.join(", ", offered));
    }

    private void chest(String[] t) {
        Block block = block(t, 1);
        block.setType(Material.CHEST);
        Inventory inv = chestOf(block);
        inv.clear();
        for (int i = 4; i < t.length; i++) {
            String[] item = t[i].split(":");
            inv.setItem(i - 4, new ItemStack(Material.valueOf(item[0].toUpperCase()), item.length > 1 ? Integer.parseInt(item[1]) : 1));
        }
    }

    private void showBlock(Block block) {
        Inventory chest = chestOf(block);
        say(block.getType() + (chest != null ? ": " + items(chest) : ""));
        List<String> ground = world.getEntitiesByClass(Item.class).stream()
            .filter(i -> i.getLocation().getBlock().getLocation().equals(block.getLocation())).map(i -> i.getItemStack().toString()).toList();
        if (!ground.isEmpty()) say("on the ground: " + String.join(", ", ground));
    }

    /** The chest's live inventory, or null when the block is no chest. */
    private static Inventory chestOf(Block block) {
        return block.getState() instanceof org.bukkit.block.Chest chest ? chest.getBlockInventory() : null;
    }

    private void drop(Location at, ItemStack item) { world.entities.add(new Item(at, item)); }

    private void breakBlock(Player p, Block block) {
        BlockBreakEvent event = new BlockBreakEvent(block, p);
        if (!call(event, "break")) return;
        Material type = block.getType();
        Location at = block.getLocation().add(0.5, 0.5, 0.5);
        Inventory chest = chestOf(block);
        if (chest != null)
            for (ItemStack item : chest.getContents()) if (item != null) drop(at, item);
        block.setType(Material.AIR);
        // The block drops one item of its own type; Bukkit's drops follow the loot table and the
        // tool, so stone mined with a pickaxe drops cobblestone.
        if (event.isDropItems() && type != Material.AIR) drop(at, new ItemStack(type));
        say(p.getName() + " broke " + type);
    }

    private void place(Player p, Block block, Material type) {
        Material before = block.getType();
        block.setType(type);
        if (call(new BlockPlaceEvent(block, p), "place")) say(p.getName() + " placed " + type);
        else block.setType(before);
    }

    private void click(Player p, boolean own, int slot) {
        InventoryView view = p.getOpenInventory() != null ? p.getOpenInventory() : new InventoryView(p.getInventory(), "Crafting");
        Inventory inv = own ? p.getInventory() : view.getTopInventory();
        if (!own && p.getOpenInventory() == null) { say(p.getName() + " has no menu open"); return; }
        ItemStack item = inv.getItem(slot);
        if (!call(new InventoryClickEvent(p, view, inv, slot), "click") || item == null || inv.getItem(slot) != item) return;
        // The taken item goes nowhere; in Bukkit an uncancelled pickup click moves it onto the
        // cursor.
        inv.setItem(slot, null);
        say(p.getName() + " took " + item + " from slot " + slot);
    }

    private void use(Player p, int slot) {
        server.getPluginManager().callEvent(new PlayerInteractEvent(p, Action.RIGHT_CLICK_AIR, p.getInventory().getItem(slot)));
    }

    private void hit(Player attacker, Player victim, boolean arrow) {
        Entity damager = arrow ? new Projectile(attacker.getLocation(), attacker) : attacker;
        if (call(new EntityDamageByEntityEvent(damager, victim), "hit")) say(attacker.getName() + " hit " + victim.getName());
    }

    private void kill(Player victim, Player killer) {
        List<ItemStack> drops = new ArrayList<>();
        for (ItemStack item : victim.getInventory().getContents()) if (item != null) drops.add(item);
        victim.killer = killer;
        say(victim.getName() + " died");
        server.getPluginManager().callEvent(new PlayerDeathEvent(victim, drops));
        victim.getInventory().clear();
        drops.forEach(item -> drop(victim.getLocation(), item));
    }

    private void chat(Player p, String message) {
        Set<Player> recipients = new HashSet<>(server.online.values());
        // The event is called on the console's thread; Bukkit fires chat from players off the main
        // server thread.
        AsyncPlayerChatEvent event = new AsyncPlayerChatEvent(p, message, recipients);
        if (!call(event, "chat")) return;
        for (Player r : server.online.values())
            if (recipients.contains(r)) r.sendMessage(String.format(event.getFormat(), p.getDisplayName(), message));
    }

    private void show(Player p) {
        Location l = p.getLocation();
        say(p.getName() + ": " + p.getGameMode() + String.format(" at %s %.1f %.1f %.1f", l.getWorld().getName(), l.getX(), l.getY(), l.getZ())
            + (p.isFlying() ? ", flying" : ""));
        say("  effects: " + p.getActivePotionEffects().stream().map(e -> e.getType().getName() + " " + e.getAmplifier()).collect(Collectors.joining(", ")));
        if (p.getOpenInventory() != null)
            say("  menu: " + p.getOpenInventory().getTitle() + " | " + items(p.getOpenInventory().getTopInventory()));
        say("  inventory: " + items(p.getInventory()));
        Objective sidebar = p.getScoreboard().getObjective(DisplaySlot.SIDEBAR);
        if (sidebar != null) say("  sidebar: " + sidebar.getDisplayName() + " | " + String.join(" | ", sidebar.getSortedEntries()));
        List<String> names = new ArrayList<>();
        p.getScoreboard().getTeams().forEach(team -> team.getEntries().forEach(e -> names.add(e + "=" + team.getColor().name())));
        say("  names: " + String.join(", ", names));
        say("  hidden: " + p.hidden.stream().map(u -> server.knownNames.get(u)).collect(Collectors.joining(", ")));
        say("  particles: " + String.join(", ", p.particlesSeen));
        p.particlesSeen.clear();
    }

    private static String items(Inventory inv) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < inv.getSize(); i++) if (inv.getItem(i) != null) out.add(i + ": " + inv.getItem(i));
        return String.join(", ", out);
    }

    /** The world's blocks, chests and the ops are kept in world.yml across restarts. */
    private void loadWorld() {
        YamlConfiguration yaml = YamlConfiguration.loadConfiguration(state);
        server.ops.addAll(yaml.getStringList("ops"));
        for (String b : yaml.getStringList("blocks")) {
            String[] p = b.split(",");
            world.getBlockAt(Integer.parseInt(p[0]), Integer.parseInt(p[1]), Integer.parseInt(p[2])).setType(Material.valueOf(p[3]));
        }
        ConfigurationSection chests = yaml.getConfigurationSection("chests");
        if (chests == null) return;
        for (String key : chests.getKeys(false)) {
            String[] p = key.split(",");
            Inventory inv = chestOf(world.getBlockAt(Integer.parseInt(p[0]), Integer.parseInt(p[1]), Integer.parseInt(p[2])));
            for (String slot : chests.getConfigurationSection(key).getKeys(false))
                inv.setItem(Integer.parseInt(slot), chests.getItemStack(key + "." + slot));
        }
    }

    private void saveWorld() {
        YamlConfiguration yaml = new YamlConfiguration();
        yaml.set("ops", new ArrayList<>(server.ops));
        yaml.set("blocks", world.blocks.entrySet().stream()
            .map(e -> e.getKey().x() + "," + e.getKey().y() + "," + e.getKey().z() + "," + e.getValue()).toList());
        world.chests.forEach((pos, inv) -> {
            for (int i = 0; i < inv.getSize(); i++)
                if (inv.getItem(i) != null) yaml.set("chests." + pos.x() + "," + pos.y() + "," + pos.z() + "." + i, inv.getItem(i));
        });
        try {
            yaml.save(state);
        } catch (java.io.IOException e) {
            say("Could not save the world: " + e);
        }
    }
}
