// Stand-in for the game server's API: an entity leaves the world, for good or while its chunk is
// unloaded.
package org.bukkit.event.entity;

import org.bukkit.entity.Entity;
import org.bukkit.event.Event;

public final class EntityRemoveEvent extends Event {
    public enum Cause { DESPAWN, UNLOAD }

    private final Entity entity;
    private final Cause cause;

    public EntityRemoveEvent(final Entity entity, final Cause cause) {
        this.entity = entity;
        this.cause = cause;
    }

    public Entity getEntity() {
        return entity;
    }

    public Cause getCause() {
        return cause;
    }
}
