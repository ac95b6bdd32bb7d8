// Stand-in for the game server's API: the base class of a plugin's main class. The server's plugin
// manager creates it, then hands it its server, name, data folder and class loader through init.
package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.bukkit.Server;
import org.bukkit.command.PluginCommand;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.Plugin;

public abstract class JavaPlugin implements Plugin {
    private Server server;
    private String name;
    private File dataFolder;
    private ClassLoader loader;
    private Logger logger;
    private FileConfiguration config;
    private boolean enabled;

    /**
     * In Bukkit these fields are set before the plugin's constructor finishes, but here they stay
     * null until init runs, so a constructor must not use them.
     */
    public final void init(final Server server, final String name, final File dataFolder, final ClassLoader loader) {
        this.server = server;
        this.name = name;
        this.dataFolder = dataFolder;
        this.loader = loader;
        logger = Logger.getAnonymousLogger();
        logger.setUseParentHandlers(false);
        logger.addHandler(new Handler() {
            @Override
            public void publish(final LogRecord record) {
                server.print((record.getLevel() == Level.INFO ? "" : record.getLevel() + " ")
                    + "[" + name + "] " + record.getMessage());
            }

            @Override
            public void flush() {}

            @Override
            public void close() {}
        });
    }

    public void onEnable() {}

    public void onDisable() {}

    @Override
    public final String getName() {
        return name;
    }

    @Override
    public final boolean isEnabled() {
        return enabled;
    }

    /** Runs onEnable or onDisable as the flag changes. */
    public final void setEnabled(final boolean enable) {
        if (enabled != enable) {
            enabled = enable;
            if (enable) {
                onEnable();
            } else {
                onDisable();
            }
        }
    }

    public final Server getServer() {
        return server;
    }

    public final File getDataFolder() {
        return dataFolder;
    }

    public final Logger getLogger() {
        return logger;
    }

    public final PluginCommand getCommand(final String command) {
        final PluginCommand found = server.getPluginCommand(command);
        return found != null && found.getPlugin() == this ? found : null;
    }

    public final InputStream getResource(final String path) {
        return loader.getResourceAsStream(path);
    }

    public FileConfiguration getConfig() {
        if (config == null) {
            reloadConfig();
        }
        return config;
    }

    /** Reads config.yml from the data folder, with the jar's config.yml as its defaults. */
    public void reloadConfig() {
        config = YamlConfiguration.loadConfiguration(new File(dataFolder, "config.yml"));
        try (InputStream bundled = getResource("config.yml")) {
            if (bundled != null) {
                config.setDefaults(YamlConfiguration.loadConfiguration(
                    new InputStreamReader(bundled, StandardCharsets.UTF_8)));
            }
        } catch (final IOException ignored) {
            // Without readable defaults the file's own values still serve.
        }
    }

    public void saveConfig() {
        try {
            Files.createDirectories(dataFolder.toPath());
            getConfig().save(new File(dataFolder, "config.yml"));
        } catch (final IOException exception) {
            logger.severe("Could not save config.yml: " + exception.getMessage());
        }
    }

    /** Writes the jar's config.yml only when the data folder has none. */
    public void saveDefaultConfig() {
        final File target = new File(dataFolder, "config.yml");
        if (target.exists()) {
            return;
        }
        try (InputStream bundled = getResource("config.yml")) {
            Files.createDirectories(dataFolder.toPath());
            Files.copy(bundled, target.toPath());
        } catch (final IOException exception) {
            logger.severe("Could not save config.yml: " + exception.getMessage());
        }
    }
}
