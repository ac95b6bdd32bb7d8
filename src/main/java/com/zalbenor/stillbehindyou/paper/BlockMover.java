/*
 * Moves a group of tracked blocks as one rigid unit, so the group's first block lands on the
 * anchor and every other block keeps its offset from it. move checks every destination first and
 * returns false, without touching the world, if any check fails. Only then does it clear all
 * sources, write state copies into the destinations and verify support, rolling back on any
 * failure. On success it updates the store with all new positions in one call and may play one
 * placement sound, limited by the shared sound budget.
 */
package com.zalbenor.stillbehindyou.paper;

import com.zalbenor.stillbehindyou.paper.model.BlockKey;
import com.zalbenor.stillbehindyou.paper.model.TrackedBlock;
import com.zalbenor.stillbehindyou.paper.model.TrackedStore;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.SoundCategory;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.BlockState;

public final class BlockMover {
    /**
     * One block's move. snapshot is the source state captured before clearing, and
     * replacedSnapshot is the destination state captured before overwriting; rollback uses both to
     * restore each side.
     */
    private record Part(TrackedBlock tracked, Block source, Block destination, BlockState snapshot, BlockState replacedSnapshot) {}

    /**
     * Returns true only when the whole group moved. It returns false when a check failed before
     * any change, or when writing failed and rollback ran.
     */
    public boolean move(List<TrackedBlock> group, Location anchor, TrackedStore store, PursuitMode mode, PursuitSettings settings, MovementSoundBudget soundBudget) {
        if (group.isEmpty() || anchor.getWorld() == null) return false;
        // The offset comes from the group's first block, so the caller's order decides which block
        // lands on the anchor. For example, a first block at (10,64,10) and an anchor at (13,64,8)
        // give dx=3, dy=0, dz=-2 for every member.
        Block sourceAnchor = GroupResolver.block(group.get(0).key());
        if (sourceAnchor == null) return false;
        World destinationWorld = anchor.getWorld();
        int dx = anchor.getBlockX() - sourceAnchor.getX();
        int dy = anchor.getBlockY() - sourceAnchor.getY();
        int dz = anchor.getBlockZ() - sourceAnchor.getZ();
        // Source keys are gathered first so that a destination currently held by another member
        // counts as free, since that member is cleared before any write.
        Set<BlockKey> sourceKeys = new HashSet<>();
        for (TrackedBlock tracked : group) sourceKeys.add(tracked.key());
        List<Part> parts = new ArrayList<>(group.size());
        Set<BlockKey> destinations = new HashSet<>();
        for (TrackedBlock tracked : group) {
            Block source = GroupResolver.block(tracked.key());
            if (source == null || !mode.sourceMatches(tracked, source.getType())) return false;
            Block destination = destinationWorld.getBlockAt(source.getX() + dx, source.getY() + dy, source.getZ() + dz);
            BlockKey destinationKey = BlockKey.of(destination);
            // Each destination must be in a loaded chunk (x>>4 and z>>4 are the chunk
            // coordinates), inside the world border, and not shared with another member;
            // destinations.add returns false on a duplicate.
            if (!destinationWorld.isChunkLoaded(destination.getX() >> 4, destination.getZ() >> 4)
                    || !destinationWorld.getWorldBorder().isInside(destination.getLocation())
                    || !destinations.add(destinationKey)) {
                return false;
            }
            // Outside the group, a destination must be empty, or replaceable when the settings
            // allow replaceable destinations; otherwise the whole move is refused.
            if (!sourceKeys.contains(destinationKey) && !destination.isEmpty()
                    && (!settings.allowReplaceableDestinations() || !destination.isReplaceable())) return false;
            // Any living entity inside a box centred on the cell with half-extents 0.46, just
            // inside the cell edge, blocks the move.
            if (!destinationWorld.getNearbyLivingEntities(destination.getLocation().add(0.5, 0.5, 0.5), 0.46, 0.46, 0.46).isEmpty()) return false;
            parts.add(new Part(tracked, source, destination, source.getState(), destination.getState()));
        }
        try {
            // All sources are cleared before any destination is written, so a member moving into
            // another member's old cell is not wiped out by that cell's clear. The false argument
            // skips physics updates.
            for (Part part : parts) part.source().setType(Material.AIR, false);
            for (Part part : parts) {
                BlockState copy = part.snapshot().copy(part.destination().getLocation());
                if (!copy.update(true, false)) throw new IllegalStateException("BlockState copy rejected");
            }
            // Support is checked only after every block is placed, so members that rest on each
            // other, such as a plant on moved soil, pass together.
            for (Part part : parts) if (!part.destination().getBlockData().isSupported(part.destination().getLocation())) {
                throw new IllegalStateException("Unsupported destination");
            }
        } catch (RuntimeException failure) {
            rollback(parts);
            return false;
        }

        Map<TrackedBlock, BlockKey> moves = new LinkedHashMap<>();
        for (Part part : parts) moves.put(part.tracked(), BlockKey.of(part.destination()));
        // The store learns the new keys only after the world change succeeded, so a refused or
        // rolled-back move leaves tracking unchanged.
        store.movedAll(moves);
        Part audible = parts.get(0);
        // The move counts as done even without a sound, and a failure while playing the sound
        // cannot undo it. Pitch 0.72 lowers the block's normal place sound.
        if (!soundBudget.tryAcquire()) return true;
        try {
            destinationWorld.playSound(audible.destination().getLocation().add(0.5, 0.5, 0.5),
                    audible.destination().getBlockData().getSoundGroup().getPlaceSound(),
                    SoundCategory.BLOCKS, settings.soundVolume(), 0.72F);
        } catch (RuntimeException ignored) {}
        return true;
    }

    /**
     * Destinations are restored first and sources second, so where a source was also another
     * member's destination, the source snapshot written last wins. A destination that cannot be
     * restored is set to air; source restore failures are ignored.
     */
    private void rollback(List<Part> parts) {
        for (Part part : parts) {
            try {
                part.replacedSnapshot().copy(part.destination().getLocation()).update(true, false);
            } catch (RuntimeException ignored) {
                part.destination().setType(Material.AIR, false);
            }
        }
        for (Part part : parts) {
            try {
                part.snapshot().copy(part.source().getLocation()).update(true, false);
            } catch (RuntimeException ignored) {}
        }
    }
}
