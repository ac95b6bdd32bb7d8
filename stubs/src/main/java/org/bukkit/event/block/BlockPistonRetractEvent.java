// Stand-in for the game server's API: a piston pulls a block back.
package org.bukkit.event.block;

import java.util.List;

import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;

public final class BlockPistonRetractEvent extends BlockPistonEvent {
    public BlockPistonRetractEvent(final List<Block> blocks, final BlockFace direction) {
        super(blocks, direction);
    }
}
