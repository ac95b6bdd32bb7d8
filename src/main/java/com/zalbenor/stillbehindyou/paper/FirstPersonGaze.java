/*
 * Decides whether a relevant player can currently see a block or a destination cell. Watchers are
 * every player in the block's world, or only the owner when settings restrict watching. canSee
 * tests each watcher with a distance limit, a view-cone test and line-of-sight ray traces to six
 * sample points. The two public methods differ only in cone width and in treating a location
 * without a world as watched.
 */
package com.zalbenor.stillbehindyou.paper;

import java.util.Collection;
import java.util.List;
import java.util.UUID;

import org.bukkit.FluidCollisionMode;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.util.RayTraceResult;
import org.bukkit.util.Vector;

public final class FirstPersonGaze {
    public boolean isWatched(Block block, UUID owner, PursuitSettings settings) {
        World world = block.getWorld();
        Collection<? extends Player> watchers = settings.watchedByAnyPlayer() ? world.getPlayers() : world.getPlayers().stream().filter(player -> player.getUniqueId().equals(owner)).toList();
        // A dot threshold of -0.08 accepts blocks up to about 94.6 degrees off the look direction,
        // slightly beyond a right angle.
        for (Player watcher : watchers) if (canSee(watcher, block, settings.maxWatchDistance(), -0.08)) return true;
        return false;
    }

    public boolean destinationIsWatched(Location location, UUID owner, PursuitSettings settings) {
        World world = location.getWorld();
        if (world == null) return true;
        List<Player> watchers = settings.watchedByAnyPlayer() ? world.getPlayers() : world.getPlayers().stream().filter(player -> player.getUniqueId().equals(owner)).toList();
        // Destinations use 0.22, a narrower cone of about 77 degrees, and a location with no world
        // has already been counted as watched.
        for (Player watcher : watchers) if (canSee(watcher, location.getBlock(), settings.maxWatchDistance(), 0.22)) return true;
        return false;
    }

    private boolean canSee(Player player, Block block, double maxDistance, double dotThreshold) {
        if (player.isDead() || !player.getWorld().equals(block.getWorld())) return false;
        Location eye = player.getEyeLocation();
        Vector center = block.getLocation().add(0.5, 0.5, 0.5).toVector();
        Vector toward = center.clone().subtract(eye.toVector());
        double distance = toward.length();
        // A block whose centre is at the eye, or beyond maxDistance, is not seen. Normalising
        // makes the dot product below equal the cosine of the angle.
        if (distance < 0.001 || distance > maxDistance) return false;
        toward.multiply(1.0 / distance);
        if (eye.getDirection().normalize().dot(toward) < dotThreshold) return false;
        double x = block.getX(); double y = block.getY(); double z = block.getZ();
        // Samples are the centre, four mid-height points inset 0.18 from the corners, and one
        // point near the top, so a partly hidden block is seen through any clear line.
        Vector[] samples = {
            center, new Vector(x + 0.18, y + 0.5, z + 0.18), new Vector(x + 0.82, y + 0.5, z + 0.18),
            new Vector(x + 0.18, y + 0.5, z + 0.82), new Vector(x + 0.82, y + 0.5, z + 0.82), new Vector(x + 0.5, y + 0.82, z + 0.5)
        };
        for (Vector sample : samples) {
            Vector sampleDirection = sample.clone().subtract(eye.toVector());
            double sampleDistance = sampleDirection.length();
            if (sampleDistance < 0.001) return true;
            sampleDirection.multiply(1.0 / sampleDistance);
            // Traces ignore fluids and passable blocks and reach 0.15 beyond the sample. Hitting
            // nothing, or hitting the block itself, counts as a view.
            RayTraceResult hit = block.getWorld().rayTraceBlocks(eye, sampleDirection, sampleDistance + 0.15, FluidCollisionMode.NEVER, true);
            if (hit == null || block.equals(hit.getHitBlock())) return true;
        }
        return false;
    }
}
