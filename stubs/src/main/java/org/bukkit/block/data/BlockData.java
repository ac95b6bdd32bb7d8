// Stand-in for the game server's API: a block's type and state, with the support rule and sounds.
package org.bukkit.block.data;

import java.util.Locale;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.SoundGroup;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.block.data.type.Door;

public class BlockData implements Cloneable {
    private final Material material;

    public BlockData(final Material material) {
        this.material = material;
    }

    public Material getMaterial() {
        return material;
    }

    public SoundGroup getSoundGroup() {
        return new SoundGroup(material.placeSound());
    }

    /**
     * Plants need dirt or grass below; a door's lower half needs a block with a collision box, its
     * upper half its own lower half.
     */
    public boolean isSupported(final Location location) {
        final Block below = location.getBlock().getRelative(BlockFace.DOWN);
        if (material.needsGround()) {
            return below.getType() == Material.DIRT || below.getType() == Material.GRASS_BLOCK;
        }
        if (this instanceof Door door) {
            return door.isUpper()
                ? below.getBlockData() instanceof Door lower && below.getType() == material && !lower.isUpper()
                : below.getType().isSolid();
        }
        return true;
    }

    /** The block-state text, such as minecraft:chest[type=left]. */
    public String getAsString() {
        final String state = state();
        return material.getKey() + (state.isEmpty() ? "" : "[" + state.toLowerCase(Locale.ROOT) + "]");
    }

    protected String state() {
        return "";
    }

    @Override
    public BlockData clone() {
        try {
            return (BlockData) super.clone();
        } catch (final CloneNotSupportedException impossible) {
            throw new IllegalStateException(impossible);
        }
    }
}
