// Stand-in for the game server's API: a configuration read from and written to a file, with
// defaults.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;

import org.bukkit.configuration.ConfigurationSection;

public abstract class FileConfiguration extends ConfigurationSection {
    private final Options options = new Options();
    private ConfigurationSection defaults;

    public static final class Options {
        private boolean copyDefaults;

        public Options copyDefaults(final boolean copy) {
            copyDefaults = copy;
            return this;
        }
    }

    public Options options() {
        return options;
    }

    public void setDefaults(final ConfigurationSection defaults) {
        this.defaults = defaults;
    }

    @Override
    protected ConfigurationSection defaults() {
        return defaults;
    }

    /** With copyDefaults on, the missing defaults are written too. */
    public void save(final File file) throws IOException {
        if (options.copyDefaults && defaults != null) {
            addMissing(defaults);
        }
        write(file);
    }

    protected abstract void write(File file) throws IOException;
}
