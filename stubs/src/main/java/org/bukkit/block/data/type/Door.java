// Stand-in for the game server's API: one half of a door.
package org.bukkit.block.data.type;

import org.bukkit.Material;
import org.bukkit.block.data.BlockData;

public final class Door extends BlockData {
    private boolean upper;

    public Door(final Material material) {
        super(material);
    }

    public boolean isUpper() {
        return upper;
    }

    public void setUpper(final boolean upper) {
        this.upper = upper;
    }

    @Override
    protected String state() {
        return upper ? "half=upper" : "half=lower";
    }
}
