// Stand-in for the game server's API: an entity that stands somewhere.
package org.bukkit.entity;

import java.util.UUID;

import org.bukkit.Location;

public abstract class LivingEntity extends Entity {
    protected LivingEntity(final UUID uniqueId) {
        super(uniqueId);
    }

    public abstract Location getLocation();
}
