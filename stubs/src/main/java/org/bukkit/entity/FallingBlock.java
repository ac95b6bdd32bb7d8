// Stand-in for the game server's API: a block in the air between its place and where it lands.
package org.bukkit.entity;

import java.util.UUID;

import org.bukkit.block.data.BlockData;

public final class FallingBlock extends Entity {
    private final BlockData blockData;

    public FallingBlock(final BlockData blockData) {
        super(UUID.randomUUID());
        this.blockData = blockData;
    }

    public BlockData getBlockData() {
        return blockData;
    }
}
