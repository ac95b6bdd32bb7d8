/*
 * Keeps the tracked-block store in step with the world: placements and bucket fills add entries
 * through track, breaks remove them, and piston pushes and falling blocks move them. Piston and
 * bucket work waits one scheduler tick, so the world already shows the result before the store
 * changes. A falling block's entry leaves the store when it lifts off, waits in fallingTransfers
 * under the entity's UUID, and goes back in at the landing spot. Clicking your own tracked block
 * with an order item passes every non-liquid member of its group to store.restrainUntil with a
 * deadline in game ticks.
 */
package com.zalbenor.stillbehindyou.paper;

import com.zalbenor.stillbehindyou.paper.model.BlockKey;
import com.zalbenor.stillbehindyou.paper.model.TrackedBlock;
import com.zalbenor.stillbehindyou.paper.model.TrackedStore;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ThreadLocalRandom;

import org.bukkit.ChatColor;
import org.bukkit.GameMode;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.SoundCategory;
import org.bukkit.block.Block;
import org.bukkit.block.BlockState;
import org.bukkit.entity.FallingBlock;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockMultiPlaceEvent;
import org.bukkit.event.block.BlockPistonExtendEvent;
import org.bukkit.event.block.BlockPistonRetractEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.entity.EntityChangeBlockEvent;
import org.bukkit.event.entity.EntityRemoveEvent;
import org.bukkit.event.player.PlayerBucketEmptyEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.ItemStack;

public final class PursuitListener implements Listener {
    private final PlacedPursuitPlugin plugin;
    private final TrackedStore store;
    private final GroupResolver groups = new GroupResolver();
    /**
     * Tracked blocks taken out of the store while their falling entity is in the air, keyed by
     * entity UUID. An entry leaves when that entity lands through onFallingBlock, or when it is
     * removed without landing.
     */
    private final Map<UUID, TrackedBlock> fallingTransfers = new HashMap<>();

    public PursuitListener(PlacedPursuitPlugin plugin, TrackedStore store) {
        this.plugin = plugin;
        this.store = store;
    }

    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onPlace(BlockPlaceEvent event) {
        // BlockMultiPlaceEvent extends BlockPlaceEvent, so Bukkit also delivers multi-block
        // placements here. onMultiPlace handles those, and returning here stops them being tracked
        // twice.
        if (event instanceof BlockMultiPlaceEvent) return;
        // A single placement gets a fresh group UUID of its own.
        track(event.getPlayer(), List.of(event.getBlockPlaced()), UUID.randomUUID());
    }

    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onMultiPlace(BlockMultiPlaceEvent event) {
        // The replaced states give the position of every block the placement fills, such as both
        // halves of a bed. All of them share one group UUID.
        List<Block> blocks = event.getReplacedBlockStates().stream().map(BlockState::getBlock).toList();
        track(event.getPlayer(), blocks, UUID.randomUUID());
    }

    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onBucket(PlayerBucketEmptyEvent event) {
        // Bucket contents are tracked only in placed-pursuit mode.
        if (plugin.mode() != PursuitMode.PLACED_PURSUIT) return;
        // The liquid goes into the block next to the clicked face, not into the clicked block. The
        // group UUID is made now so the deferred task can use it.
        Block target = event.getBlockClicked().getRelative(event.getBlockFace());
        UUID group = UUID.randomUUID();

        // Check the target a tick later, once the bucket contents have been placed.
        plugin.getServer().getScheduler().runTask(plugin, () -> {
            Material material = target.getType();
            if (material == Material.WATER || material == Material.LAVA
                    || material == Material.POWDER_SNOW) {
                track(event.getPlayer(), List.of(target), group);
            }
        });
    }

    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onBreak(BlockBreakEvent event) {
        store.removeAt(BlockKey.of(event.getBlock()));
    }

    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onPistonExtend(BlockPistonExtendEvent event) {
        transferPiston(event.getBlocks(), event.getDirection().getModX(),
                event.getDirection().getModY(), event.getDirection().getModZ());
    }

    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onPistonRetract(BlockPistonRetractEvent event) {
        transferPiston(event.getBlocks(), event.getDirection().getModX(),
                event.getDirection().getModY(), event.getDirection().getModZ());
    }

    /**
     * Reads the tracked blocks at their old positions before the move and pairs each with the
     * position one step along (dx, dy, dz). For example, a push east at (10,64,5) with dx=1 gives
     * (11,64,5). A tick later it keeps only the pairs whose destination block passes the mode's
     * sourceMatches check. All kept moves are committed in one movedAll call. The LinkedHashMap
     * keeps the order of the moved-block list.
     */
    private void transferPiston(List<Block> movedBlocks, int dx, int dy, int dz) {
        Map<TrackedBlock, BlockKey> moves = new LinkedHashMap<>();
        for (Block block : movedBlocks) {
            TrackedBlock tracked = store.find(BlockKey.of(block));
            if (tracked == null) continue;
            Block destination = block.getRelative(dx, dy, dz);
            moves.put(tracked, BlockKey.of(destination));
        }
        // If no moved block was tracked, no task is scheduled.
        if (moves.isEmpty()) return;

        plugin.getServer().getScheduler().runTask(plugin, () -> {
            Map<TrackedBlock, BlockKey> valid = new LinkedHashMap<>();
            for (Map.Entry<TrackedBlock, BlockKey> move : moves.entrySet()) {
                Block landed = GroupResolver.block(move.getValue());
                // A pair is dropped if no block comes back for the key, or if the material there
                // fails the mode's check.
                if (landed == null || !plugin.mode().sourceMatches(
                        move.getKey(), landed.getType())) continue;
                valid.put(move.getKey(), move.getValue());
            }
            if (!valid.isEmpty()) store.movedAll(valid);
        });
    }

    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onFallingBlock(EntityChangeBlockEvent event) {
        // Only falling-block entities matter; other entities changing blocks are ignored.
        if (!(event.getEntity() instanceof FallingBlock falling)) return;
        // A change to AIR means the block is lifting off. Its entry comes out of the store and is
        // held by entity UUID until it lands or the entity is removed.
        if (event.getTo() == Material.AIR) {
            TrackedBlock tracked = store.find(BlockKey.of(event.getBlock()));
            if (tracked != null) {
                fallingTransfers.put(falling.getUniqueId(), tracked);
                store.remove(tracked.id());
            }
            return;
        }
        // Any other target material means landing. Falling entities that did not carry a tracked
        // block have no entry, so they stop here.
        TrackedBlock original = fallingTransfers.remove(falling.getUniqueId());
        if (original == null) return;
        BlockKey destination = BlockKey.of(event.getBlock());
        // The landed entry keeps its id, owner, group, sequence, placement time and restraint.
        // Only the material becomes what actually landed, and the position becomes the landing
        // spot.
        TrackedBlock landed = new TrackedBlock(original.id(), original.owner(), original.group(),
                event.getTo(), original.sequence(), original.placedAt(), destination,
                original.restrainedUntil());
        // The insert waits a tick so it runs after the landing block exists in the world.
        plugin.getServer().getScheduler().runTask(plugin, () -> store.insertTransferred(landed));
    }

    /** A falling block gone without landing drops its entry; one only unloaded keeps it. */
    @EventHandler(priority = EventPriority.MONITOR)
    public void onFallingRemoved(EntityRemoveEvent event) {
        if (event.getCause() != EntityRemoveEvent.Cause.UNLOAD) {
            fallingTransfers.remove(event.getEntity().getUniqueId());
        }
    }

    @EventHandler(priority = EventPriority.HIGH, ignoreCancelled = true)
    public void onOrder(PlayerInteractEvent event) {
        // Physical interactions, such as stepping on a pressure plate, have no hand and are
        // skipped.
        if (event.getClickedBlock() == null || event.getHand() == null) return;
        ItemStack order = event.getItem();
        if (!plugin.orders().isOrder(order)) return;
        // Once the held item is an order, the click is cancelled even if the order is refused
        // below, so the item and block never get their normal use.
        event.setCancelled(true);
        Player player = event.getPlayer();
        TrackedBlock clicked = store.find(BlockKey.of(event.getClickedBlock()));
        if (clicked == null || !clicked.owner().equals(player.getUniqueId())) {
            player.sendMessage(ChatColor.RED + (plugin.mode() == PursuitMode.CLASSIC
                    ? "That workstation is not one of your followers."
                    : "That block is not one of your placements."));
            return;
        }
        // In placed-pursuit, clicking a tracked water or lava block is refused outright.
        if (plugin.mode() == PursuitMode.PLACED_PURSUIT
                && (clicked.placedMaterial() == Material.WATER
                    || clicked.placedMaterial() == Material.LAVA)) {
            player.sendMessage(ChatColor.RED + "The liquid has declined to accept service.");
            return;
        }
        PursuitSettings settings = plugin.settings();
        // The +1 makes orderMaxDays reachable, since nextInt's upper bound is exclusive.
        int days = ThreadLocalRandom.current().nextInt(
                settings.orderMinDays(), settings.orderMaxDays() + 1);
        // 24000 ticks is one Minecraft day. For example, with clock 100000, restrainedUntil
        // 150000, days 8 and 30 stored days: cap = 820000, base = 150000, deadline = min(820000,
        // 342000) = 342000. A renewal stacks on any existing restraint but never reaches past the
        // cap.
        long cap = store.clock() + settings.orderMaxStoredDays() * 24000L;
        long base = Math.max(store.clock(), clicked.restrainedUntil());
        long deadline = Math.min(cap, base + days * 24000L);
        // Every member of the group the resolver returns is served with the same deadline.
        List<TrackedBlock> served = groups.resolve(clicked, store, plugin.mode());
        for (TrackedBlock member : served) {
            // Water and lava members of a group are never restrained.
            if (member.placedMaterial() != Material.WATER
                    && member.placedMaterial() != Material.LAVA) {
                store.restrainUntil(member, deadline);
            }
        }
        // Outside creative mode, one order item is used up per successful serve.
        if (player.getGameMode() != GameMode.CREATIVE && order != null) order.subtract();
        player.getWorld().playSound(event.getClickedBlock().getLocation(),
                Sound.ENTITY_VILLAGER_NO, SoundCategory.BLOCKS, 0.55f, 0.75f);
        player.sendMessage(ChatColor.GOLD + "Restraining Order served for " + days
                + " active Minecraft days (renewals cap at "
                + settings.orderMaxStoredDays() + ").");
        plugin.advancements().grant(player, AdvancementManager.SERVED);
    }

    /**
     * Stores each block the mode accepts under the given group until the owner reaches
     * maximumFollowersPerPlayer. The break then leaves the remaining blocks untracked;
     * placed-pursuit settings make that limit Integer.MAX_VALUE. Advancements are checked against
     * the owner's total count even when nothing new was stored, and the 64 and 256 tiers exist
     * only in placed-pursuit.
     */
    private void track(Player player, List<Block> blocks, UUID group) {
        for (Block block : blocks) {
            if (!plugin.mode().tracksPlacement(block.getType())) continue;
            if (store.ownerCount(player.getUniqueId()) >= plugin.settings()
                    .maximumFollowersPerPlayer()) {
                break;
            }
            store.track(player.getUniqueId(), group, block.getType(), BlockKey.of(block));
        }
        int count = store.ownerCount(player.getUniqueId());
        if (count >= 8) plugin.advancements().grant(player, AdvancementManager.OFFICE_PARTY);
        if (count >= 16) plugin.advancements().grant(player, AdvancementManager.CORPORATE_RETREAT);
        if (plugin.mode() == PursuitMode.PLACED_PURSUIT) {
            if (count >= 64) {
                plugin.advancements().grant(player, AdvancementManager.SUPPORT_GROUP);
            }
            if (count >= 256) plugin.advancements().grant(player, AdvancementManager.URBAN_SPRAWL);
        }
    }
}
