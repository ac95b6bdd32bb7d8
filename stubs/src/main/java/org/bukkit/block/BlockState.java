// Stand-in for the game server's API: a snapshot of a block's type, data and a container's contents,
// which can be written back at its place or another.
package org.bukkit.block;

import java.util.List;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.data.BlockData;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

public class BlockState {
    private final Block block;
    private final BlockData data;
    private final List<ItemStack> contents;

    BlockState(final Block block, final BlockData data, final List<ItemStack> contents) {
        this.block = block;
        this.data = data;
        this.contents = contents;
    }

    static BlockState of(final Block block, final BlockData data, final List<ItemStack> contents) {
        return contents == null ? new BlockState(block, data, null) : new Container(block, data, contents);
    }

    public Block getBlock() {
        return block;
    }

    public Material getType() {
        return data.getMaterial();
    }

    public BlockData getBlockData() {
        return data.clone();
    }

    public BlockState copy(final Location location) {
        return of(location.getBlock(), data.clone(), contents);
    }

    /**
     * Both flags are ignored and the state is always written back, returning true, unlike the game
     * server, where an unforced update of a block whose type changed writes nothing and returns
     * false.
     */
    public boolean update(final boolean force, final boolean applyPhysics) {
        final Inventory inventory = contents == null ? null : new Inventory(data.getMaterial());
        if (inventory != null) {
            contents.forEach(item -> inventory.addItem(item.clone()));
        }
        block.getWorld().set(block.getX(), block.getY(), block.getZ(), data.clone(), inventory);
        return true;
    }
}
