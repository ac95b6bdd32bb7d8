// Stand-in for the game server's API: anything with an id in a world.
package org.bukkit.entity;

import java.util.UUID;

public abstract class Entity {
    private final UUID uniqueId;

    protected Entity(final UUID uniqueId) {
        this.uniqueId = uniqueId;
    }

    public UUID getUniqueId() {
        return uniqueId;
    }
}
