/*
 * Collects the tracked blocks that must move together and checks that chest pairs are complete.
 * resolve walks breadth-first from the seed's stored group. It pulls in the joined half of any
 * double chest and, in PLACED_PURSUIT mode, any adjacent same-owner tracked block without
 * collision, together with that block's whole group. Only blocks in loaded chunks add neighbours.
 * Results are ordered by sequence, which decides BlockMover's anchor block.
 */
package com.zalbenor.stillbehindyou.paper;

import com.zalbenor.stillbehindyou.paper.model.BlockKey;
import com.zalbenor.stillbehindyou.paper.model.TrackedBlock;
import com.zalbenor.stillbehindyou.paper.model.TrackedStore;

import java.util.ArrayDeque;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

import org.bukkit.Bukkit;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.block.data.type.Chest;

public final class GroupResolver {
    private static final List<BlockFace> HORIZONTAL = List.of(BlockFace.NORTH, BlockFace.SOUTH, BlockFace.EAST, BlockFace.WEST);
    private static final BlockFace[] NEIGHBORS = {BlockFace.NORTH, BlockFace.SOUTH, BlockFace.EAST, BlockFace.WEST, BlockFace.UP, BlockFace.DOWN};

    public List<TrackedBlock> resolve(TrackedBlock seed, TrackedStore store, PursuitMode mode) {
        Map<UUID, TrackedBlock> result = new LinkedHashMap<>();
        // The walk starts from every stored member of the seed's group; the seed alone is used
        // when the store returns none.
        ArrayDeque<TrackedBlock> queue = new ArrayDeque<>(store.group(seed.group()));
        if (queue.isEmpty()) queue.add(seed);
        while (!queue.isEmpty()) {
            TrackedBlock current = queue.removeFirst();
            // putIfAbsent on the id skips revisits, so blocks queued more than once, or groups
            // reached again through a neighbour, do not loop.
            if (result.putIfAbsent(current.id(), current) != null) continue;
            Block block = block(current.key());
            // A block in an unloaded chunk stays in the result but contributes no neighbours.
            if (block == null) continue;
            // Only LEFT or RIGHT chest halves look for a partner, and the partner is queued alone,
            // not with its group.
            if (block.getBlockData() instanceof Chest chest && chest.getType() != Chest.Type.SINGLE) {
                for (BlockFace face : HORIZONTAL) {
                    // Only the other joined half of the same type is the partner, not any neighbour.
                    Block neighbor = block.getRelative(face);
                    if (isPartnerHalf(block, neighbor)) addTracked(store, current, neighbor, queue, false);
                }
            }
            if (mode == PursuitMode.PLACED_PURSUIT) {
                for (BlockFace face : NEIGHBORS) {
                    Block neighbor = block.getRelative(face);
                    TrackedBlock attached = store.find(BlockKey.of(neighbor));
                    // A neighbour joins only if it is tracked, has the same owner and has no
                    // collision boxes. Solid neighbours are left behind even when tracked.
                    if (attached != null && attached.owner().equals(current.owner())
                            && neighbor.getCollisionShape().getBoundingBoxes().isEmpty()) {
                        addTracked(store, current, neighbor, queue, true);
                    }
                }
            }
        }
        // Sorting by sequence gives a stable order regardless of discovery order.
        return result.values().stream().sorted(Comparator.comparingLong(TrackedBlock::sequence)).toList();
    }

    /**
     * Returns false when a double-chest member's partner half is untracked, owned by someone else,
     * or absent from the group. Single chests, non-chest blocks and blocks in unloaded chunks
     * pass, and an empty group returns true.
     */
    public boolean isCompleteClassicGroup(List<TrackedBlock> group, TrackedStore store) {
        Set<UUID> ids = group.stream().map(TrackedBlock::id).collect(Collectors.toSet());
        for (TrackedBlock tracked : group) {
            Block block = block(tracked.key());
            if (block == null || !(block.getBlockData() instanceof Chest chest) || chest.getType() == Chest.Type.SINGLE) continue;
            boolean found = false;
            for (BlockFace face : HORIZONTAL) {
                Block neighbor = block.getRelative(face);
                if (!isPartnerHalf(block, neighbor)) continue;
                TrackedBlock partner = store.find(BlockKey.of(neighbor));
                if (partner != null && partner.owner().equals(tracked.owner()) && ids.contains(partner.id())) {
                    found = true;
                    break;
                }
            }
            if (!found) return false;
        }
        return true;
    }

    /** A neighbour that could be the block's chest partner: a joined chest of the same type. */
    private static boolean isPartnerHalf(Block block, Block neighbor) {
        return neighbor.getType() == block.getType() && neighbor.getBlockData() instanceof Chest other
                && other.getType() != Chest.Type.SINGLE;
    }

    /**
     * With includeWholeGroup the found block's whole group is queued; otherwise only that block
     * is. A block owned by someone else is ignored either way.
     */
    private static void addTracked(TrackedStore store, TrackedBlock origin, Block block, ArrayDeque<TrackedBlock> queue, boolean includeWholeGroup) {
        TrackedBlock found = store.find(BlockKey.of(block));
        if (found == null || !found.owner().equals(origin.owner())) return;
        if (includeWholeGroup) queue.addAll(store.group(found.group()));
        else queue.add(found);
    }

    /**
     * Returns null for an unknown world or an unloaded chunk, so callers only receive blocks from
     * loaded chunks. key.x() >> 4 is the chunk coordinate; for example, x=-1 gives chunk -1.
     */
    public static Block block(BlockKey key) {
        World world = Bukkit.getWorld(key.world());
        if (world == null || !world.isChunkLoaded(key.x() >> 4, key.z() >> 4)) return null;
        return world.getBlockAt(key.x(), key.y(), key.z());
    }
}
