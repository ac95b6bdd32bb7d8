/*
 * Starts the plugin and wires it together: on enable it imports and migrates legacy configuration,
 * picks the pursuit mode, builds the settings and the mode's data file, and then loads the
 * tracked-block store that the event listener and the pursuit engine share. Two repeating tasks
 * run after startup: the pursuit pass and a periodic save of the store. On disable, both tasks are
 * cancelled and the store is flushed once more. The `stillbehindyou` command offers `status` to
 * everyone, while `order` and `reload` need an admin permission. Reload swaps in new settings and
 * restarts both tasks, but it never changes the mode of a running server.
 */
package com.zalbenor.stillbehindyou.paper;

import com.zalbenor.stillbehindyou.paper.model.TrackedStore;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitTask;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Acts as the plugin entry point and also as its own command executor and tab completer.
 */
public final class PlacedPursuitPlugin extends JavaPlugin implements CommandExecutor, TabCompleter {
    /**
     * Reload replaces this value, and the engine reads it through `settings()` on every pass.
     */
    private PursuitSettings settings;
    /**
     * Fixed for the life of the server process; reload only reports a requested change.
     */
    private PursuitMode mode;
    private TrackedStore store;
    private File activeDataFile;
    private OrderItems orders;
    private AdvancementManager advancements;
    private BukkitTask pursuitTask;
    private BukkitTask saveTask;

    @Override
    public void onEnable() {
        // If the config setup throws an `IllegalArgumentException` or `IOException`, the plugin is
        // disabled and this method returns before `store` is loaded, so `store` stays null;
        // `saveStore` checks for that case.
        try {
            boolean importedClassicConfig = TrackingFiles.importLegacyClassicConfig(getDataFolder());
            saveDefaultConfig();
            // Migration runs before defaults are copied and the config is saved, so the migrated
            // mode and values are written to disk in the same save.
            migrateLegacyConfig(importedClassicConfig);
            getConfig().options().copyDefaults(true);
            saveConfig();
            mode = PursuitMode.parse(getConfig().getString("mode", "placed-pursuit"));
            settings = PursuitSettings.from(getConfig(), mode);
            activeDataFile = TrackingFiles.prepare(getDataFolder(), mode);
        } catch (final IllegalArgumentException | IOException exception) {
            getLogger().severe("Could not start Still Behind You: " + exception.getMessage());
            getServer().getPluginManager().disablePlugin(this);
            return;
        }
        // Loads only after `TrackingFiles.prepare` has chosen the file for the active mode.
        store = TrackedStore.load(activeDataFile);
        orders = new OrderItems(this);
        advancements = new AdvancementManager(this);
        advancements.register();
        getServer().getPluginManager().registerEvents(new PursuitListener(this, store), this);
        getServer().addRecipe(orders.recipe());
        final PluginCommand command = getCommand("stillbehindyou");
        // `getCommand` returns null when the command is not declared for the plugin, so
        // registration is skipped instead of failing.
        if (command != null) {
            command.setExecutor(this);
            command.setTabCompleter(this);
        }
        // Scheduled last so the first pass sees the loaded store, the registered advancements and
        // the final settings.
        scheduleTasks();
        getLogger().info("Still Behind You mode: " + mode.configName()
            + ". Tracking " + store.size()
            + (mode == PursuitMode.CLASSIC ? " workstation followers." : " player-placed blocks."));
        getLogger().info("Vanilla F5 perspective is intentionally unavailable on Paper.");
    }

    /**
     * Acts only when the config has no `mode` key. An imported classic config selects CLASSIC;
     * otherwise the mode is PLACED_PURSUIT. The old `movement.*` values are then copied under that
     * mode's section, and the old keys are left where they are.
     */
    private void migrateLegacyConfig(final boolean importedClassicConfig) {
        if (getConfig().contains("mode")) {
            return;
        }
        final PursuitMode legacyMode = importedClassicConfig
            ? PursuitMode.CLASSIC
            : PursuitMode.PLACED_PURSUIT;
        getConfig().set("mode", legacyMode.configName());
        if (legacyMode == PursuitMode.CLASSIC) {
            copyConfigValue("movement.maximum-followers-per-player",
                "modes.classic.maximum-followers-per-player");
            copyConfigValue("movement.play-sounds", "modes.classic.play-sounds");
        } else {
            copyConfigValue("movement.placement-grace-ticks",
                "modes.placed-pursuit.placement-grace-ticks");
            copyConfigValue("movement.candidates-per-player-pass",
                "modes.placed-pursuit.candidates-per-player-pass");
            copyConfigValue("movement.groups-per-player-pass",
                "modes.placed-pursuit.groups-per-player-pass");
            copyConfigValue("movement.maximum-sounds-per-pass",
                "modes.placed-pursuit.maximum-sounds-per-pass");
        }
    }

    /**
     * Copies only when the old key exists, so the new path otherwise keeps whatever value it
     * already has.
     */
    private void copyConfigValue(final String oldPath, final String newPath) {
        if (getConfig().contains(oldPath)) {
            getConfig().set(newPath, getConfig().get(oldPath));
        }
    }

    @Override
    public void onDisable() {
        // The timers are cancelled first so no pass or timed save runs after the final save below.
        if (pursuitTask != null) {
            pursuitTask.cancel();
        }
        if (saveTask != null) {
            saveTask.cancel();
        }
        saveStore();
    }

    /**
     * Any running tasks are cancelled first so a reload does not leave duplicate timers. Each
     * timer uses its interval as both the initial delay and the period. A fresh `PursuitEngine` is
     * created each time, so its per-block observation times start over after a reload.
     */
    private void scheduleTasks() {
        if (pursuitTask != null) {
            pursuitTask.cancel();
        }
        if (saveTask != null) {
            saveTask.cancel();
        }
        pursuitTask = getServer().getScheduler().runTaskTimer(
            this, new PursuitEngine(this, store), settings.intervalTicks(), settings.intervalTicks());
        saveTask = getServer().getScheduler().runTaskTimer(
            this, this::saveStore, settings.saveIntervalTicks(), settings.saveIntervalTicks());
    }

    private File dataFile() {
        return activeDataFile;
    }

    private void saveStore() {
        // Skips saving when enable failed before the store was loaded, or when nothing has changed
        // since the last save.
        if (store == null || !store.dirty()) {
            return;
        }
        try {
            if (!getDataFolder().isDirectory() && !getDataFolder().mkdirs()) {
                throw new IOException("Could not create " + getDataFolder());
            }
            store.save(dataFile());
        } catch (final IOException exception) {
            // Failures are only logged, so the timer keeps running and later saves are still
            // attempted.
            getLogger().severe("Could not save follower ownership: " + exception.getMessage());
        }
    }

    public PursuitSettings settings() {
        return settings;
    }

    public PursuitMode mode() {
        return mode;
    }

    public OrderItems orders() {
        return orders;
    }

    public AdvancementManager advancements() {
        return advancements;
    }

    @Override
    public boolean onCommand(@NotNull final CommandSender sender, @NotNull final Command command,
            @NotNull final String label, @NotNull final String[] args) {
        // With no arguments the command defaults to `status`. Subcommands are lowercased with the
        // root locale, so matching does not depend on the server's language.
        final String subcommand = args.length == 0 ? "status" : args[0].toLowerCase(Locale.ROOT);
        if (subcommand.equals("status")) {
            sendStatus(sender);
            return true;
        }
        // Everything other than `status` needs admin permission. A non-admin gets the permission
        // message even for an unknown subcommand, while an admin's unknown subcommand returns
        // false.
        if (!hasAdminPermission(sender)) {
            sender.sendMessage(ChatColor.RED + "You do not have permission.");
            return true;
        }
        if (subcommand.equals("order")) {
            if (!(sender instanceof Player player)) {
                sender.sendMessage("Only a player can receive the item.");
                return true;
            }
            player.getInventory().addItem(orders.create(1));
            sender.sendMessage(ChatColor.GOLD + "One test Restraining Order issued.");
            return true;
        }
        if (subcommand.equals("reload")) {
            reloadConfig();
            // If the new mode fails to parse, the method returns before the settings or tasks
            // change, although `reloadConfig` has already replaced the in-memory config.
            final PursuitMode requested;
            try {
                requested = PursuitMode.parse(getConfig().getString(
                    "mode", "placed-pursuit"));
            } catch (final IllegalArgumentException exception) {
                sender.sendMessage(ChatColor.RED + exception.getMessage());
                return true;
            }
            // Settings are built for the current mode, not the requested one, because the data
            // file and listener stay bound to the mode chosen at enable.
            settings = PursuitSettings.from(getConfig(), mode);
            // Restarts the timers so new interval values take effect at once.
            scheduleTasks();
            if (requested != mode) {
                sender.sendMessage(ChatColor.YELLOW
                    + "Mode change saved. Restart the server to activate "
                    + requested.configName() + "; current mode remains "
                    + mode.configName() + ".");
            } else {
                sender.sendMessage(ChatColor.GREEN
                    + "Still Behind You configuration reloaded.");
            }
            return true;
        }
        return false;
    }

    private void sendStatus(final CommandSender sender) {
        // Restraint is judged against the store's own tick clock, not world time.
        final long restrained = store.all().stream()
            .filter(block -> block.isRestrained(store.clock()))
            .count();
        if (mode == PursuitMode.CLASSIC) {
            sender.sendMessage(ChatColor.GOLD + "Still Behind You Classic"
                + ChatColor.GRAY + ": " + store.size() + " workstation followers, "
                + restrained + " restrained.");
        } else {
            // Water and lava are counted by the material recorded at placement, not by what the
            // block currently holds.
            final long water = store.all().stream()
                .filter(block -> block.placedMaterial() == Material.WATER)
                .count();
            final long lava = store.all().stream()
                .filter(block -> block.placedMaterial() == Material.LAVA)
                .count();
            sender.sendMessage(ChatColor.GOLD + "Still Behind You - Placed Pursuit"
                + ChatColor.GRAY + ": " + store.size() + " tracked, "
                + restrained + " restrained, " + water + " water, " + lava + " lava.");
        }
        sender.sendMessage(ChatColor.DARK_GRAY + "Active mode: "
            + mode.configName() + ".");
        sender.sendMessage(ChatColor.DARK_GRAY
            + "Paper gaze uses first-person aim only; F5 is client-private.");
    }

    /**
     * Either of the two permission nodes grants admin access.
     */
    private boolean hasAdminPermission(final CommandSender sender) {
        return sender.hasPermission("stillbehindyou.admin")
            || sender.hasPermission("placedpursuit.admin");
    }

    @Override
    public @Nullable List<String> onTabComplete(@NotNull final CommandSender sender,
            @NotNull final Command command, @NotNull final String alias,
            @NotNull final String[] args) {
        // Completes only the first argument. Admins also see `order` and `reload`, and every
        // choice is filtered by the lowercased prefix typed so far.
        if (args.length != 1) {
            return List.of();
        }
        final List<String> choices = new ArrayList<>(List.of("status"));
        if (hasAdminPermission(sender)) {
            choices.addAll(List.of("order", "reload"));
        }
        final String prefix = args[0].toLowerCase(Locale.ROOT);
        return choices.stream().filter(choice -> choice.startsWith(prefix)).toList();
    }
}
