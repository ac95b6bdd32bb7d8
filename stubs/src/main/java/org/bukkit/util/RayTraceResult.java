// Stand-in for the game server's API: what a ray hit.
package org.bukkit.util;

import org.bukkit.block.Block;

public final class RayTraceResult {
    private final Block hitBlock;

    public RayTraceResult(final Block hitBlock) {
        this.hitBlock = hitBlock;
    }

    public Block getHitBlock() {
        return hitBlock;
    }
}
