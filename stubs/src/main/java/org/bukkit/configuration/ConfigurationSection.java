// Stand-in for the game server's API: a tree of values under dotted paths. get(path, def) and the
// typed getters with a default read this tree only; get(path) and contains fall back to defaults.
package org.bukkit.configuration;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public class ConfigurationSection {
    private final Map<String, Object> values = new LinkedHashMap<>();

    /** The section whose values stand in for missing ones; only a file's root has one. */
    protected ConfigurationSection defaults() {
        return null;
    }

    public Object get(final String path) {
        return get(path, defaults() == null ? null : defaults().get(path));
    }

    public Object get(final String path, final Object def) {
        ConfigurationSection section = this;
        final String[] keys = path.split("\\.");
        for (int i = 0; i < keys.length - 1; i++) {
            if (!(section.values.get(keys[i]) instanceof ConfigurationSection child)) {
                return def;
            }
            section = child;
        }
        final Object value = section.values.get(keys[keys.length - 1]);
        return value == null ? def : value;
    }

    public boolean contains(final String path) {
        return get(path) != null;
    }

    /** A map becomes a section; null removes the value. */
    public void set(final String path, final Object value) {
        ConfigurationSection section = this;
        final String[] keys = path.split("\\.");
        for (int i = 0; i < keys.length - 1; i++) {
            section = (ConfigurationSection) section.values.compute(keys[i], (key, old) ->
                old instanceof ConfigurationSection child ? child : new ConfigurationSection());
        }
        if (value == null) {
            section.values.remove(keys[keys.length - 1]);
        } else if (value instanceof Map<?, ?> map) {
            final ConfigurationSection child = new ConfigurationSection();
            map.forEach((key, nested) -> child.set(String.valueOf(key), nested));
            section.values.put(keys[keys.length - 1], child);
        } else {
            section.values.put(keys[keys.length - 1], value);
        }
    }

    /**
     * The flag is ignored and the live key set of this level comes back, unlike the game server,
     * which returns a new set and adds nested paths such as a.b when deep is true.
     */
    public Set<String> getKeys(final boolean deep) {
        return values.keySet();
    }

    public ConfigurationSection getConfigurationSection(final String path) {
        return get(path) instanceof ConfigurationSection section ? section : null;
    }

    /**
     * Reads this tree only, unlike the game server, where a default for the path stands in for a
     * missing value; the one-argument getInt and getLong do the same.
     */
    public String getString(final String path) {
        return getString(path, null);
    }

    public String getString(final String path, final String def) {
        final Object value = get(path, def);
        return value == null ? null : value.toString();
    }

    public int getInt(final String path) {
        return getInt(path, 0);
    }

    public int getInt(final String path, final int def) {
        return get(path, def) instanceof Number number ? number.intValue() : def;
    }

    public long getLong(final String path) {
        return getLong(path, 0L);
    }

    public long getLong(final String path, final long def) {
        return get(path, def) instanceof Number number ? number.longValue() : def;
    }

    public double getDouble(final String path, final double def) {
        return get(path, def) instanceof Number number ? number.doubleValue() : def;
    }

    public boolean getBoolean(final String path, final boolean def) {
        return get(path, def) instanceof Boolean value ? value : def;
    }

    /** Plain maps, for writing out. */
    public Map<String, Object> toMap() {
        final Map<String, Object> map = new LinkedHashMap<>();
        values.forEach((key, value) -> map.put(key, value instanceof ConfigurationSection child ? child.toMap() : value));
        return map;
    }

    /** Adds every value of the other tree that this one lacks. */
    protected void addMissing(final ConfigurationSection other) {
        other.values.forEach((key, value) -> {
            if (!values.containsKey(key)) {
                set(key, value instanceof ConfigurationSection child ? child.toMap() : value);
            } else if (value instanceof ConfigurationSection child && values.get(key) instanceof ConfigurationSection own) {
                own.addMissing(child);
            }
        });
    }
}
