// Stand-in for the game server's API: loads plugins from their plugin.yml, enables and disables
// them, and hands events to their listeners.
package org.bukkit.plugin;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.bukkit.Server;
import org.bukkit.command.PluginCommand;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.plugin.java.JavaPlugin;

public final class PluginManager {
    private record Handler(Plugin plugin, Listener listener, Method method, EventHandler settings) {}

    private final Server server;
    private final List<JavaPlugin> plugins = new ArrayList<>();
    private final List<Handler> handlers = new ArrayList<>();

    public PluginManager(final Server server) {
        this.server = server;
    }

    /** Loads a plugin jar, as a server owner drops it into plugins/. */
    public JavaPlugin loadPlugin(final File jar) throws IOException {
        return loadPlugin(new URLClassLoader(new URL[] {jar.toURI().toURL()}, getClass().getClassLoader()));
    }

    /** Reads plugin.yml through the loader, creates the main class, registers its commands and enables it. */
    public JavaPlugin loadPlugin(final ClassLoader loader) throws IOException {
        final YamlConfiguration description;
        try (InputStream in = loader.getResourceAsStream("plugin.yml")) {
            if (in == null) {
                throw new IOException("No plugin.yml");
            }
            description = YamlConfiguration.loadConfiguration(new InputStreamReader(in, StandardCharsets.UTF_8));
        }
        final String name = description.getString("name");
        final JavaPlugin plugin;
        try {
            plugin = (JavaPlugin) Class.forName(description.getString("main"), true, loader)
                .getDeclaredConstructor().newInstance();
        } catch (final ReflectiveOperationException exception) {
            throw new IOException("Cannot create " + description.getString("main"), exception);
        }
        plugin.init(server, name, new File(server.getPluginsFolder(), name), loader);
        final ConfigurationSection commands = description.getConfigurationSection("commands");
        for (final String command : commands == null ? List.<String>of() : commands.getKeys(false)) {
            server.registerCommand(new PluginCommand(command,
                description.getString("commands." + command + ".usage", "/" + command), plugin));
        }
        plugins.add(plugin);
        server.print("Enabling " + name + " v" + description.getString("version"));
        // Loading and enabling are separate steps in Bukkit, but here loading also enables the
        // plugin, and no onLoad step runs first.
        try {
            plugin.setEnabled(true);
        } catch (final RuntimeException failure) {
            server.print("Error enabling " + name + ": " + failure);
            disablePlugin(plugin);
        }
        return plugin;
    }

    public List<JavaPlugin> getPlugins() {
        return plugins;
    }

    /** Runs onDisable and cancels the plugin's tasks; its listeners stop hearing events. */
    public void disablePlugin(final Plugin plugin) {
        if (plugin instanceof JavaPlugin javaPlugin && plugin.isEnabled()) {
            javaPlugin.setEnabled(false);
            server.getScheduler().cancelTasks(plugin);
            handlers.removeIf(handler -> handler.plugin() == plugin);
        }
    }

    /**
     * Unlike Bukkit, which throws for a disabled plugin, this registers any plugin. Only declared
     * methods are scanned, so handlers inherited from a superclass are not found.
     */
    public void registerEvents(final Listener listener, final Plugin plugin) {
        for (final Method method : listener.getClass().getDeclaredMethods()) {
            final EventHandler settings = method.getAnnotation(EventHandler.class);
            if (settings != null && method.getParameterCount() == 1
                    && Event.class.isAssignableFrom(method.getParameterTypes()[0])) {
                method.setAccessible(true);
                handlers.add(new Handler(plugin, listener, method, settings));
            }
        }
    }

    /**
     * Every handler whose parameter type the event is an instance of runs, by priority with MONITOR
     * last; an ignoreCancelled handler is skipped once the event is cancelled.
     */
    public void callEvent(final Event event) {
        final List<Handler> due = handlers.stream()
            .filter(handler -> handler.method().getParameterTypes()[0].isInstance(event))
            .sorted(Comparator.comparing(handler -> handler.settings().priority()))
            .toList();
        for (final Handler handler : due) {
            if (handler.settings().ignoreCancelled() && event instanceof Cancellable cancellable
                    && cancellable.isCancelled()) {
                continue;
            }
            try {
                handler.method().invoke(handler.listener(), event);
            } catch (final IllegalAccessException | InvocationTargetException failure) {
                server.print("Could not pass " + event.getClass().getSimpleName() + " to "
                    + handler.listener().getClass().getSimpleName() + ": " + failure.getCause());
            }
        }
    }
}
