// Stand-in for the game server's API: a namespace:key name.
package org.bukkit;

import java.util.Locale;

import org.bukkit.plugin.Plugin;

public record NamespacedKey(String namespace, String key) {
    public NamespacedKey(final Plugin plugin, final String key) {
        this(plugin.getName().toLowerCase(Locale.ROOT), key);
    }

    public static NamespacedKey minecraft(final String key) {
        return new NamespacedKey("minecraft", key);
    }

    /** A bare key is taken as minecraft's; anything that is not a valid name gives null. */
    public static NamespacedKey fromString(final String text) {
        final String[] parts = text.split(":", -1);
        if (parts.length > 2 || !text.matches("[a-z0-9_.:/-]+") || parts[parts.length - 1].isEmpty()) {
            return null;
        }
        return parts.length == 1 ? minecraft(parts[0]) : new NamespacedKey(parts[0], parts[1]);
    }

    @Override
    public String toString() {
        return namespace + ":" + key;
    }
}
