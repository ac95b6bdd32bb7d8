// Stand-in for the game server: two flat worlds, kept in the server folder between runs, the players
// who joined, plugins, commands, a scheduler driven by ticks, recipes and advancements. Everything
// it prints goes to one stream.
package org.bukkit;

import java.io.File;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import org.bukkit.advancement.Advancement;
import org.bukkit.block.data.BlockData;
import org.bukkit.block.data.Lightable;
import org.bukkit.block.data.type.Bed;
import org.bukkit.block.data.type.Chest;
import org.bukkit.block.data.type.Door;
import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ShapelessRecipe;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;

public final class Server {
    private final File root;
    private final PrintStream out;
    private final Map<String, World> worlds = new LinkedHashMap<>();
    private final Map<String, Player> players = new LinkedHashMap<>();
    private final Map<String, PluginCommand> commands = new HashMap<>();
    private final Map<NamespacedKey, Advancement> advancements = new HashMap<>();
    private final List<ShapelessRecipe> recipes = new ArrayList<>();
    private final PluginManager pluginManager = new PluginManager(this);
    private final BukkitScheduler scheduler = new BukkitScheduler();
    private final UnsafeValues unsafe = new UnsafeValues(this, advancements);
    private final ConsoleCommandSender console = new ConsoleCommandSender(this);

    /**
     * Runs in the given folder; plugins keep their data under its plugins/, and each world reads back
     * the blocks that the last run saved to NAME.blocks.
     */
    public Server(final File root, final PrintStream out) {
        this.root = root;
        this.out = out;
        for (final String name : List.of("world", "world_nether")) {
            final World world = new World(this, name);
            world.load(blocksFile(world));
            worlds.put(name, world);
        }
        Bukkit.setServer(this);
    }

    public void print(final String line) {
        out.println(line);
    }

    public File getPluginsFolder() {
        return new File(root, "plugins");
    }

    public Collection<Player> getOnlinePlayers() {
        // A snapshot copy, where the real server's collection is a live read-only view of who is
        // online.
        return List.copyOf(players.values());
    }

    public Player getPlayer(final String name) {
        return players.get(name);
    }

    /** A player joins at the main world's spawn. */
    public Player join(final String name) {
        final Player player = new Player(this, name, worlds.get("world").getSpawnLocation());
        players.put(name, player);
        print(name + " joined the game");
        return player;
    }

    /** Block data from its state text, such as smoker[lit=true] or minecraft:chest[type=left]. */
    public BlockData createBlockData(final String text) {
        final Material material = Material.matchMaterial(text.replaceFirst("\\[.*", ""));
        if (material == null || !material.isBlock()) {
            throw new IllegalArgumentException("Not a block: " + text);
        }
        final BlockData data = material.createBlockData();
        // Only lit, half, part and type are read from the state text and other properties are
        // ignored, so stone[foo=bar] passes here, while the real server parses every property and
        // refuses unknown ones.
        final String state = text.replaceFirst("^[^\\[]*", "");
        if (data instanceof Lightable lightable) {
            lightable.setLit(state.contains("lit=true"));
        } else if (data instanceof Door door) {
            door.setUpper(state.contains("half=upper"));
        } else if (data instanceof Bed bed) {
            bed.setHead(state.contains("part=head"));
        } else if (data instanceof Chest chest && state.contains("type=")) {
            chest.setType(Chest.Type.valueOf(
                state.replaceFirst(".*type=(\\w+).*", "$1").toUpperCase(Locale.ROOT)));
        }
        return data;
    }

    public World getWorld(final String name) {
        return worlds.get(name);
    }

    public World getWorld(final UUID uid) {
        return worlds.values().stream().filter(world -> world.getUID().equals(uid)).findFirst().orElse(null);
    }

    public PluginManager getPluginManager() {
        return pluginManager;
    }

    public BukkitScheduler getScheduler() {
        return scheduler;
    }

    public ConsoleCommandSender getConsoleSender() {
        return console;
    }

    public boolean addRecipe(final ShapelessRecipe recipe) {
        return recipes.add(recipe);
    }

    public List<ShapelessRecipe> getRecipes() {
        return recipes;
    }

    public Advancement getAdvancement(final NamespacedKey key) {
        return advancements.get(key);
    }

    public UnsafeValues getUnsafe() {
        return unsafe;
    }

    public void registerCommand(final PluginCommand command) {
        commands.put(command.getName(), command);
    }

    public PluginCommand getPluginCommand(final String name) {
        return commands.get(name);
    }

    /** Runs a command line; when the executor returns false the sender gets the usage. */
    public boolean dispatchCommand(final CommandSender sender, final String line) {
        final String[] words = line.trim().replaceFirst("^/", "").split("\\s+");
        final PluginCommand command = commands.get(words[0].toLowerCase());
        // A disabled plugin's command counts as unknown here, where the real one throws a
        // CommandException saying the plugin is disabled.
        if (command == null || !command.getPlugin().isEnabled()) {
            sender.sendMessage("Unknown command: " + words[0]);
            return false;
        }
        final String[] args = Arrays.copyOfRange(words, 1, words.length);
        if (command.getExecutor() == null || !command.getExecutor().onCommand(sender, command, words[0], args)) {
            sender.sendMessage(command.getUsage().replace("<command>", words[0]));
        }
        return true;
    }

    /** The completions for the last word of a partly typed command line. */
    public List<String> tabComplete(final CommandSender sender, final String line) {
        final String[] words = line.replaceFirst("^/", "").split(" ", -1);
        final PluginCommand command = commands.get(words[0].toLowerCase());
        if (command == null || command.getTabCompleter() == null) {
            return List.of();
        }
        return command.getTabCompleter().onTabComplete(sender, command, words[0],
            Arrays.copyOfRange(words, 1, words.length));
    }

    /**
     * Time passes only through this call, where the real server ticks on its own about twenty
     * times a second.
     */
    public void tick(final int ticks) {
        for (int i = 0; i < ticks; i++) {
            scheduler.tick();
        }
    }

    /** Disables every plugin, which runs onDisable and cancels its tasks, then saves the worlds. */
    public void shutdown() {
        // Plugins are disabled in the order getPlugins lists them, where the real plugin manager
        // goes in reverse.
        for (final JavaPlugin plugin : List.copyOf(pluginManager.getPlugins())) {
            pluginManager.disablePlugin(plugin);
        }
        worlds.values().forEach(world -> world.save(blocksFile(world)));
    }

    private File blocksFile(final World world) {
        return new File(root, world.getName() + ".blocks");
    }
}
