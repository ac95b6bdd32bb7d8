// Stand-in for the game server's API: values stored on an item under namespaced keys.
package org.bukkit.persistence;

import java.util.HashMap;
import java.util.Map;

import org.bukkit.NamespacedKey;

public final class PersistentDataContainer {
    private final Map<NamespacedKey, Object> values = new HashMap<>();

    /**
     * Stores the value as given, where Bukkit first converts it through the type.
     */
    public <P, C> void set(final NamespacedKey key, final PersistentDataType<P, C> type, final C value) {
        values.put(key, value);
    }

    public <P, C> boolean has(final NamespacedKey key, final PersistentDataType<P, C> type) {
        return type.getComplexType().isInstance(values.get(key));
    }

    public PersistentDataContainer clone() {
        final PersistentDataContainer copy = new PersistentDataContainer();
        copy.values.putAll(values);
        return copy;
    }
}
