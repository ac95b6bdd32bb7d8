// Stand-in for the game server's API: a player's items and the held one.
package org.bukkit.inventory;

import org.bukkit.event.inventory.InventoryType;

public final class PlayerInventory extends Inventory {
    private int heldItemSlot;

    public PlayerInventory() {
        super(InventoryType.PLAYER);
    }

    public void setHeldItemSlot(final int slot) {
        heldItemSlot = slot;
    }

    /** Null for an empty hand. */
    public ItemStack getItemInMainHand() {
        return heldItemSlot < getContents().size() ? getContents().get(heldItemSlot) : null;
    }
}
