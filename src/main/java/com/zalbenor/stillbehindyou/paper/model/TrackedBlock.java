/*
 * Holds one placed block's record: a fixed identity, owner, group, material, sequence number and
 * placement time, plus a position and a restraint deadline that can change. The deadline is
 * checked against a clock the caller passes in, and 0 means no restraint.
 */
package com.zalbenor.stillbehindyou.paper.model;

import java.util.UUID;

import org.bukkit.Material;

public final class TrackedBlock {
	private final UUID id;
	private final UUID owner;
	private final UUID group;
	private final Material placedMaterial;
	private final long sequence;
	private final long placedAt;
	private BlockKey key;
	private long restrainedUntil;

	public TrackedBlock(UUID id, UUID owner, UUID group, Material placedMaterial, long sequence, long placedAt,
			BlockKey key, long restrainedUntil) {
		this.id = id;
		this.owner = owner;
		this.group = group;
		this.placedMaterial = placedMaterial;
		this.sequence = sequence;
		this.placedAt = placedAt;
		this.key = key;
		this.restrainedUntil = restrainedUntil;
	}

	public UUID id() {
		return id;
	}

	public UUID owner() {
		return owner;
	}

	public UUID group() {
		return group;
	}

	public Material placedMaterial() {
		return placedMaterial;
	}

	public long sequence() {
		return sequence;
	}

	public long placedAt() {
		return placedAt;
	}

	public BlockKey key() {
		return key;
	}

	public long restrainedUntil() {
		return restrainedUntil;
	}

	/**
	 * The check is strict, so a deadline of 100 stops counting as restrained once the clock
	 * reaches 100.
	 */
	public boolean isRestrained(long activeClock) {
		return restrainedUntil > activeClock;
	}

	/**
	 * Returns true only when a nonzero deadline has passed and is reset to 0, so callers can tell
	 * whether anything changed. For example, a deadline of 100 at clock 100 resets and returns
	 * true, while a deadline of 0 returns false.
	 */
	public boolean clearExpired(long activeClock) {
		if (restrainedUntil == 0 || restrainedUntil > activeClock) {
			return false;
		}
		restrainedUntil = 0;
		return true;
	}

	/**
	 * A negative deadline is clamped to 0, which leaves the block unrestrained.
	 */
	public void restrainUntil(long deadline) {
		restrainedUntil = Math.max(0, deadline);
	}

	public void moveTo(BlockKey destination) {
		key = destination;
	}
}
