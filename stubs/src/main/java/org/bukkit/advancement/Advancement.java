// Stand-in for the game server's API: a loaded advancement, its title and criteria.
package org.bukkit.advancement;

import java.util.Set;

import org.bukkit.NamespacedKey;

public final class Advancement {
    private final NamespacedKey key;
    private final String title;
    private final Set<String> criteria;

    public Advancement(final NamespacedKey key, final String title, final Set<String> criteria) {
        this.key = key;
        this.title = title;
        this.criteria = criteria;
    }

    public NamespacedKey getKey() {
        return key;
    }

    public String getTitle() {
        return title;
    }

    public Set<String> getCriteria() {
        return criteria;
    }
}
