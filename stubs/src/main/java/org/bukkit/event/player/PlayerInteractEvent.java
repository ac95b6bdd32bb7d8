// Stand-in for the game server's API: a player right-clicks a block with an item in hand.
package org.bukkit.event.player;

import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemStack;

/**
 * Unlike Bukkit's, it carries no Action or clicked face, so a handler cannot tell kinds of click
 * apart.
 */
public final class PlayerInteractEvent extends Event implements Cancellable {
    private final Player player;
    private final ItemStack item;
    private final Block clicked;
    private final EquipmentSlot hand;

    public PlayerInteractEvent(final Player player, final ItemStack item, final Block clicked,
            final EquipmentSlot hand) {
        this.player = player;
        this.item = item;
        this.clicked = clicked;
        this.hand = hand;
    }

    public Player getPlayer() {
        return player;
    }

    public ItemStack getItem() {
        return item;
    }

    public Block getClickedBlock() {
        return clicked;
    }

    public EquipmentSlot getHand() {
        return hand;
    }
}
