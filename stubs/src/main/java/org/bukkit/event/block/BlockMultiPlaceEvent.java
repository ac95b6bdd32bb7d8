// Stand-in for the game server's API: one placement that set several blocks, such as a door.
package org.bukkit.event.block;

import java.util.List;

import org.bukkit.block.BlockState;
import org.bukkit.entity.Player;

public final class BlockMultiPlaceEvent extends BlockPlaceEvent {
    private final List<BlockState> replaced;

    public BlockMultiPlaceEvent(final List<BlockState> replaced, final Player player) {
        super(replaced.get(0).getBlock(), player);
        this.replaced = replaced;
    }

    public List<BlockState> getReplacedBlockStates() {
        return replaced;
    }
}
