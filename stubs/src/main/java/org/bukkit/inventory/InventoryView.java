// Stand-in for the game server's API: what a player has open.
package org.bukkit.inventory;

import org.bukkit.event.inventory.InventoryType;

public final class InventoryView {
    private final InventoryType type;

    public InventoryView(final InventoryType type) {
        this.type = type;
    }

    public InventoryType getType() {
        return type;
    }
}
