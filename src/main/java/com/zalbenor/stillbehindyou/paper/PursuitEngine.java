/*
 * Runs one pursuit pass per timer tick. Each pass advances the store clock by the interval, then,
 * for each online player, walks that player's tracked blocks from farthest to nearest, resolves
 * each into a group, and moves any group that is unwatched, unrestrained and past its grace
 * periods to a formation slot near the player, granting advancements for what moved.
 * `lastObserved` carries, across passes of this instance, the clock tick at which each block was
 * last seen or moved. A single sound budget is shared by every player within one pass. The
 * per-player limits on candidates and moved groups bound the work in each pass.
 */
package com.zalbenor.stillbehindyou.paper;

import com.zalbenor.stillbehindyou.paper.model.TrackedBlock;
import com.zalbenor.stillbehindyou.paper.model.TrackedStore;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.SoundCategory;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.Container;
import org.bukkit.block.data.Lightable;
import org.bukkit.block.data.type.Bed;
import org.bukkit.block.data.type.Chest;
import org.bukkit.block.data.type.Door;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryType;

public final class PursuitEngine implements Runnable {
    // Offsets tried around the formation target, in order, until a move succeeds.
    private static final int[][] SEARCH = {
        {0, 0, 0},
        {-1, 0, 0}, {1, 0, 0}, {0, 0, -1}, {0, 0, 1},
        {-2, 0, 0}, {2, 0, 0}, {0, 0, -2}, {0, 0, 2},
        {-1, 1, 0}, {1, 1, 0}, {0, 1, -1}, {0, 1, 1},
        {-1, -1, 0}, {1, -1, 0}, {0, -1, -1}, {0, -1, 1}
    };

    private final PlacedPursuitPlugin plugin;
    private final TrackedStore store;
    private final FirstPersonGaze gaze = new FirstPersonGaze();
    private final GroupResolver groups = new GroupResolver();
    private final BlockMover mover = new BlockMover();
    /**
     * Maps a block id to the store tick at which it was last watched, near its owner, moved, or
     * first found unwatched. The gaze grace is measured from this tick.
     */
    private final Map<UUID, Long> lastObserved = new HashMap<>();

    public PursuitEngine(final PlacedPursuitPlugin plugin, final TrackedStore store) {
        this.plugin = plugin;
        this.store = store;
    }

    @Override
    public void run() {
        final PursuitSettings settings = plugin.settings();
        if (!settings.enabled()) {
            return;
        }
        // The clock advances only while the plugin is enabled, so grace periods and restraints
        // pause when it is disabled.
        store.advanceClock(settings.intervalTicks());
        final MovementSoundBudget soundBudget = new MovementSoundBudget(
            settings.maximumMovementSoundsPerPass());
        for (final Player player : Bukkit.getOnlinePlayers()) {
            process(player, settings, soundBudget);
        }
    }

    private void process(final Player player, final PursuitSettings settings,
            final MovementSoundBudget soundBudget) {
        // When freezing is enabled, an owner with any inventory open other than the default
        // crafting or creative view is skipped for the whole pass.
        if (settings.freezeWhileOwnerHasInventoryOpen()) {
            final InventoryType openType = player.getOpenInventory().getType();
            if (openType != InventoryType.CRAFTING && openType != InventoryType.CREATIVE) {
                return;
            }
        }
        // Copied so that sorting, and `store.remove` calls during the loop, do not act on the
        // store's own collection.
        final List<TrackedBlock> candidates = new ArrayList<>(store.forOwner(player.getUniqueId()));
        // Other-world blocks first, then farthest to nearest; unloaded blocks last.
        candidates.sort(Comparator.comparingDouble(
            (final TrackedBlock tracked) -> distanceScore(player, tracked)).reversed());
        final Set<UUID> handled = new HashSet<>();
        int examined = 0;
        int moved = 0;
        int formationIndex = 0;
        for (final TrackedBlock seed : candidates) {
            // `examined` counts every seed, including the ones skipped below. With a limit of 3,
            // for example, the loop stops after three seeds even if all three were already
            // handled.
            if (examined++ >= settings.candidatesPerPass()
                    || moved >= settings.groupsPerPass()) {
                break;
            }
            // Skips seeds that already belong to a group resolved earlier in this pass.
            if (!handled.add(seed.id())) {
                continue;
            }
            final Block source = GroupResolver.block(seed.key());
            if (source == null) {
                continue;
            }
            // The tracked block no longer holds what was tracked, so it is dropped from the store
            // and from the observation map.
            if (!plugin.mode().sourceMatches(seed, source.getType())) {
                store.remove(seed.id());
                lastObserved.remove(seed.id());
                continue;
            }
            final List<TrackedBlock> group = groups.resolve(seed, store, plugin.mode());
            // The whole group is marked handled even if it does not move, so its other members do
            // not start a second attempt.
            group.forEach(groupMember -> handled.add(groupMember.id()));
            if (plugin.mode() == PursuitMode.CLASSIC
                    && !groups.isCompleteClassicGroup(group, store)) {
                continue;
            }
            if (!validAndUnrestrained(group)
                    || store.clock() - seed.placedAt() < settings.placementGraceTicks()
                    || hasOpenContainer(group)) {
                continue;
            }
            // The squared distance from the block centre is compared with the squared still
            // distance. A group this close stays put and counts as observed, which restarts its
            // gaze grace.
            if (source.getWorld().equals(player.getWorld())
                    && source.getLocation().add(0.5, 0.5, 0.5)
                        .distanceSquared(player.getLocation())
                    <= settings.stillDistance() * settings.stillDistance()) {
                observe(group);
                continue;
            }
            if (isWatched(group, settings)) {
                observe(group);
                continue;
            }
            // The first unwatched sighting stamps the current tick. Example: with a gaze grace of
            // 40 and an interval of 20, a stamp at tick 1000 blocks moving at 1020 (difference 20)
            // and allows it at 1040 (difference 40). Only the seed's id is checked.
            final long observedAt = lastObserved.computeIfAbsent(seed.id(), ignored -> store.clock());
            if (store.clock() - observedAt < settings.gazeGraceTicks()) {
                continue;
            }
            if (!settings.followAcrossWorlds()
                    && !source.getWorld().equals(player.getWorld())) {
                continue;
            }
            // The slot index rises for every group that tries to move, even one that finds no free
            // offset, so the next group takes the next slot.
            final Location desired = Formation.target(
                player, formationIndex++, settings.stillDistance());
            final boolean crossedWorld = !source.getWorld().equals(desired.getWorld());
            // The first offset whose destination is not watched and where the mover succeeds wins;
            // if none works, the group stays for this pass.
            for (final int[] offset : SEARCH) {
                final Location target = desired.clone().add(offset[0], offset[1], offset[2]);
                if (gaze.destinationIsWatched(target, seed.owner(), settings)) {
                    continue;
                }
                if (mover.move(group, target, store, plugin.mode(), settings, soundBudget)) {
                    onMoved(player, group, crossedWorld);
                    for (final TrackedBlock member : group) {
                        // Every member is stamped so the group waits a full gaze grace before it
                        // can move again.
                        lastObserved.put(member.id(), store.clock());
                    }
                    moved++;
                    break;
                }
            }
        }
    }

    /**
     * Every member must still resolve and match its tracked type. Expired restraints are cleared
     * with a chain-break sound, and any member still restrained holds back the whole group. An
     * early return leaves later members' expired restraints for a later pass.
     */
    private boolean validAndUnrestrained(final List<TrackedBlock> group) {
        for (final TrackedBlock member : group) {
            final Block block = GroupResolver.block(member.key());
            if (block == null || !plugin.mode().sourceMatches(member, block.getType())) {
                return false;
            }
            if (store.clearExpired(member)) {
                block.getWorld().playSound(block.getLocation(), Sound.BLOCK_CHAIN_BREAK,
                    SoundCategory.BLOCKS, 0.35F, 0.8F);
            }
            if (member.isRestrained(store.clock())) {
                return false;
            }
        }
        return true;
    }

    /**
     * The group counts as watched if any single member is watched.
     */
    private boolean isWatched(final List<TrackedBlock> group, final PursuitSettings settings) {
        for (final TrackedBlock member : group) {
            final Block block = GroupResolver.block(member.key());
            if (block != null && gaze.isWatched(block, member.owner(), settings)) {
                return true;
            }
        }
        return false;
    }

    /**
     * A container with any viewer holds the whole group in place.
     */
    private boolean hasOpenContainer(final List<TrackedBlock> group) {
        for (final TrackedBlock member : group) {
            final Block block = GroupResolver.block(member.key());
            if (block != null && block.getState() instanceof Container container
                    && !container.getInventory().getViewers().isEmpty()) {
                return true;
            }
        }
        return false;
    }

    private void observe(final List<TrackedBlock> group) {
        for (final TrackedBlock member : group) {
            lastObserved.put(member.id(), store.clock());
        }
    }

    /**
     * The chunk loaded check shifts the block x and z right by 4 to get chunk coordinates. The
     * score is the squared distance from the block centre to the player, with no square root,
     * since only the order matters.
     */
    private double distanceScore(final Player player, final TrackedBlock tracked) {
        final World world = Bukkit.getWorld(tracked.key().world());
        if (world == null || !world.isChunkLoaded(tracked.key().x() >> 4, tracked.key().z() >> 4)) {
            return -1.0;
        }
        if (!world.equals(player.getWorld())) {
            return Double.MAX_VALUE;
        }
        final double dx = tracked.key().x() + .5 - player.getLocation().getX();
        final double dy = tracked.key().y() + .5 - player.getLocation().getY();
        final double dz = tracked.key().z() + .5 - player.getLocation().getZ();
        return dx * dx + dy * dy + dz * dz;
    }

    /**
     * Each successful move grants BEHIND_YOU, and FOLLOWED_HERE when the target lay in another
     * world. Each member's block is then inspected. Classic mode checks only for double chests and
     * lit smokers or blast furnaces, then `continue` skips the placed-mode checks. Placed mode
     * also matches material names by substring, so for example every material whose name contains
     * GLASS counts.
     */
    private void onMoved(final Player player, final List<TrackedBlock> group,
            final boolean crossedWorld) {
        final AdvancementManager advancements = plugin.advancements();
        advancements.grant(player, AdvancementManager.BEHIND_YOU);
        if (crossedWorld) {
            advancements.grant(player, AdvancementManager.FOLLOWED_HERE);
        }
        for (final TrackedBlock member : group) {
            final Block block = GroupResolver.block(member.key());
            if (block == null) {
                continue;
            }
            final Material material = block.getType();
            if (plugin.mode() == PursuitMode.CLASSIC) {
                if (block.getBlockData() instanceof Chest chest
                        && chest.getType() != Chest.Type.SINGLE) {
                    advancements.grant(player, AdvancementManager.MOVING_COMPANY);
                }
                if (material == Material.SMOKER
                        && block.getBlockData() instanceof Lightable lit
                        && lit.isLit()) {
                    advancements.grant(player, AdvancementManager.DINNER_TO_GO);
                }
                if (material == Material.BLAST_FURNACE
                        && block.getBlockData() instanceof Lightable blastLit
                        && blastLit.isLit()) {
                    advancements.grant(player, AdvancementManager.RUSH_ORDER);
                }
                continue;
            }
            if (material.name().contains("GLASS")) {
                advancements.grant(player, AdvancementManager.CLEARLY_ATTACHED);
            }
            if (block.getBlockData() instanceof Door) {
                advancements.grant(player, AdvancementManager.OPEN_FLOOR_PLAN);
            }
            if (block.getBlockData() instanceof Bed) {
                advancements.grant(player, AdvancementManager.MOBILE_HOME);
            }
            if (block.getBlockData() instanceof Chest chest
                    && chest.getType() != Chest.Type.SINGLE) {
                advancements.grant(player, AdvancementManager.MOVING_COMPANY);
            }
            if (material == Material.WATER) {
                advancements.grant(player, AdvancementManager.CURRENT_ADDRESS);
            }
            if (material == Material.LAVA) {
                advancements.grant(player, AdvancementManager.HOT_PURSUIT);
            }
            if (material.name().contains("SAPLING") || material.name().contains("FLOWER")
                    || material.name().contains("CROP") || material.name().contains("BUSH")) {
                advancements.grant(player, AdvancementManager.ROOTLESS_AMBITION);
            }
        }
    }
}
