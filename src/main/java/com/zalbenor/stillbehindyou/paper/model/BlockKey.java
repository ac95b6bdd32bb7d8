package com.zalbenor.stillbehindyou.paper.model;

import java.util.UUID;

import org.bukkit.block.Block;

/**
 * One block position. A record, so equal positions are equal keys in TrackedStore's index.
 */
public record BlockKey(UUID world, int x, int y, int z) {
	public static BlockKey of(Block block) {
		return new BlockKey(block.getWorld().getUID(), block.getX(), block.getY(), block.getZ());
	}
}
