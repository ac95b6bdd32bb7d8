// Stand-in for the game server's API: a player empties a bucket against a block face.
package org.bukkit.event.player;

import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;

/**
 * Unlike Bukkit's, it holds no bucket, item stack or hand.
 */
public final class PlayerBucketEmptyEvent extends Event implements Cancellable {
    private final Player player;
    private final Block clicked;
    private final BlockFace face;

    public PlayerBucketEmptyEvent(final Player player, final Block clicked, final BlockFace face) {
        this.player = player;
        this.clicked = clicked;
        this.face = face;
    }

    public Player getPlayer() {
        return player;
    }

    public Block getBlockClicked() {
        return clicked;
    }

    public BlockFace getBlockFace() {
        return face;
    }
}
