// Stand-in for the game server's API: the state of a block that holds items.
package org.bukkit.block;

import java.util.List;

import org.bukkit.block.data.BlockData;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

public final class Container extends BlockState {
    Container(final Block block, final BlockData data, final List<ItemStack> contents) {
        super(block, data, contents);
    }

    /** The live inventory at the block, as the game gives it for a placed state. */
    public Inventory getInventory() {
        final Block block = getBlock();
        return block.getWorld().inventoryAt(block.getX(), block.getY(), block.getZ());
    }
}
