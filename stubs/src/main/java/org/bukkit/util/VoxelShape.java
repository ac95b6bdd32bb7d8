// Stand-in for the game server's API: a block's collision shape as boxes.
package org.bukkit.util;

import java.util.Collection;

public final class VoxelShape {
    private final Collection<BoundingBox> boxes;

    public VoxelShape(final Collection<BoundingBox> boxes) {
        this.boxes = boxes;
    }

    public Collection<BoundingBox> getBoundingBoxes() {
        return boxes;
    }
}
