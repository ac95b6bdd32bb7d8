// Stand-in for the game server's API: a view of one cell of a world.
package org.bukkit.block;

import java.util.List;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.data.BlockData;
import org.bukkit.inventory.Inventory;
import org.bukkit.util.BoundingBox;
import org.bukkit.util.VoxelShape;

public final class Block {
    private final World world;
    private final int x;
    private final int y;
    private final int z;

    public Block(final World world, final int x, final int y, final int z) {
        this.world = world;
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public World getWorld() {
        return world;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    public int getZ() {
        return z;
    }

    public Location getLocation() {
        return new Location(world, x, y, z);
    }

    public Block getRelative(final BlockFace face) {
        return getRelative(face.getModX(), face.getModY(), face.getModZ());
    }

    public Block getRelative(final int dx, final int dy, final int dz) {
        return world.getBlockAt(x + dx, y + dy, z + dz);
    }

    public Material getType() {
        return world.dataAt(x, y, z).getMaterial();
    }

    public BlockData getBlockData() {
        return world.dataAt(x, y, z).clone();
    }

    public void setType(final Material material) {
        setType(material, true);
    }

    /** The stand-in has no physics, so the flag changes nothing. */
    public void setType(final Material material, final boolean applyPhysics) {
        world.set(x, y, z, material.createBlockData(), null);
    }

    /** A container that stays the same kind keeps its contents. */
    public void setBlockData(final BlockData data) {
        final Inventory kept = getType() == data.getMaterial() ? world.inventoryAt(x, y, z) : null;
        world.set(x, y, z, data.clone(), kept);
    }

    public BlockState getState() {
        final Inventory inventory = world.inventoryAt(x, y, z);
        return BlockState.of(this, getBlockData(), inventory == null ? null : inventory.copyContents());
    }

    public boolean isEmpty() {
        return getType().isAir();
    }

    public boolean isReplaceable() {
        return getType().isReplaceable();
    }

    /**
     * Every solid type gives one full unit cube and every other type gives no box, unlike the game
     * server, where the shape follows the block, such as the half-height box of a slab.
     */
    public VoxelShape getCollisionShape() {
        return new VoxelShape(getType().isSolid() ? List.of(new BoundingBox(0, 0, 0, 1, 1, 1)) : List.of());
    }

    @Override
    public boolean equals(final Object other) {
        return other instanceof Block block && block.world == world && block.x == x && block.y == y && block.z == z;
    }

    @Override
    public int hashCode() {
        return ((x * 31 + y) * 31 + z) * 31 + world.hashCode();
    }

    @Override
    public String toString() {
        return world.getName() + " " + x + " " + y + " " + z;
    }
}
