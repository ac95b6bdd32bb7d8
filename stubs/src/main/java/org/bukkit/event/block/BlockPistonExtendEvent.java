// Stand-in for the game server's API: a piston pushes a row of blocks.
package org.bukkit.event.block;

import java.util.List;

import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;

public final class BlockPistonExtendEvent extends BlockPistonEvent {
    public BlockPistonExtendEvent(final List<Block> blocks, final BlockFace direction) {
        super(blocks, direction);
    }
}
