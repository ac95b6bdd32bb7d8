// Stand-in for the game server's API: a chest, single or one half of a joined pair.
package org.bukkit.block.data.type;

import org.bukkit.Material;
import org.bukkit.block.data.BlockData;

public final class Chest extends BlockData {
    public enum Type { SINGLE, LEFT, RIGHT }

    private Type type = Type.SINGLE;

    public Chest(final Material material) {
        super(material);
    }

    public Type getType() {
        return type;
    }

    public void setType(final Type type) {
        this.type = type;
    }

    @Override
    protected String state() {
        return "type=" + type;
    }
}
