/*
 * Keeps tracked blocks in memory, indexed three ways: by id, by position and by owner. It also
 * reads and writes them as YAML. Insert, remove and move update the indexes together, and a
 * position holds at most one record, so placing a block on an occupied position evicts the record
 * already there. An active clock, advanced by callers, stamps placement times and decides when
 * restraints expire. A rising sequence counter orders blocks for the owner and group queries. The
 * dirty flag marks unsaved changes, and both load and save clear it.
 */
package com.zalbenor.stillbehindyou.paper.model;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.bukkit.Material;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.YamlConfiguration;

public final class TrackedStore {
	private final Map<UUID, TrackedBlock> records = new HashMap<>();
	/**
	 * Maps a position to the id of the single record there.
	 */
	private final Map<BlockKey, UUID> at = new HashMap<>();
	/**
	 * Holds the ids for each owner in insertion order. A set that becomes empty is dropped, so
	 * ownerCount returns 0 for that owner.
	 */
	private final Map<UUID, Set<UUID>> byOwner = new HashMap<>();
	private long activeClock;
	/**
	 * Kept above every sequence it has handed out, loaded or received through insertTransferred.
	 */
	private long nextSequence = 1L;
	private boolean dirty;

	/**
	 * A missing file gives an empty store. Rows with ids that do not parse or with an unknown
	 * material are skipped without an error.
	 */
	public static TrackedStore load(File file) {
		TrackedStore store = new TrackedStore();
		if (!file.isFile()) {
			return store;
		}
		YamlConfiguration yaml = YamlConfiguration.loadConfiguration(file);
		store.activeClock = Math.max(0, yaml.getLong("active-clock"));
		// A missing value defaults to 1, and values below 1 are clamped to 1.
		store.nextSequence = Math.max(1, yaml.getLong("next-sequence", 1L));
		ConfigurationSection rows = yaml.getConfigurationSection("blocks");
		if (rows == null) {
			return store;
		}
		for (String idText : rows.getKeys(false)) {
			ConfigurationSection row = rows.getConfigurationSection(idText);
			if (row == null) {
				continue;
			}
			try {
				UUID id = UUID.fromString(idText);
				// An owner or world that does not parse as a UUID throws IllegalArgumentException.
				// The catch below then drops the row.
				UUID owner = UUID.fromString(row.getString("owner", ""));
				// Rows with no group fall back to the block's own id as their group.
				UUID group = UUID.fromString(row.getString("group", idText));
				UUID world = UUID.fromString(row.getString("world", ""));
				Material material = Material.matchMaterial(row.getString("material", ""));
				if (material == null) {
					continue;
				}
				TrackedBlock block = new TrackedBlock(id, owner, group, material, row.getLong("sequence"),
						row.getLong("placed-at"), new BlockKey(world, row.getInt("x"), row.getInt("y"), row.getInt("z")),
						row.getLong("restrained-until"));
				store.insert(block);
				// Example: loading sequence 41 while the counter is 10 raises the counter to 42.
				store.nextSequence = Math.max(store.nextSequence, block.sequence() + 1L);
			} catch (IllegalArgumentException ignored) {
			}
		}
		store.dirty = false;
		return store;
	}

	/**
	 * Rebuilds the whole document from memory, so removed blocks vanish from the file. Material is
	 * written as its namespaced key, which load reads back through matchMaterial.
	 */
	public void save(File file) throws IOException {
		YamlConfiguration yaml = new YamlConfiguration();
		yaml.set("active-clock", activeClock);
		yaml.set("next-sequence", nextSequence);
		for (TrackedBlock block : records.values()) {
			String path = "blocks." + block.id();
			yaml.set(path + ".owner", block.owner().toString());
			yaml.set(path + ".group", block.group().toString());
			yaml.set(path + ".material", block.placedMaterial().getKey().toString());
			yaml.set(path + ".sequence", block.sequence());
			yaml.set(path + ".placed-at", block.placedAt());
			yaml.set(path + ".restrained-until", block.restrainedUntil());
			yaml.set(path + ".world", block.key().world().toString());
			yaml.set(path + ".x", block.key().x());
			yaml.set(path + ".y", block.key().y());
			yaml.set(path + ".z", block.key().z());
		}
		yaml.save(file);
		dirty = false;
	}

	/**
	 * Evicts any record at the key first. The new record gets the next sequence number, the
	 * current clock as its placement time, and no restraint.
	 */
	public TrackedBlock track(UUID owner, UUID group, Material material, BlockKey key) {
		removeAt(key);
		TrackedBlock block = new TrackedBlock(UUID.randomUUID(), owner, group, material, nextSequence++, activeClock,
				key, 0L);
		insert(block);
		dirty = true;
		return block;
	}

	/**
	 * Keeps the block's own id, sequence and restraint. The counter is raised so that blocks
	 * tracked later sort after this one.
	 */
	public void insertTransferred(TrackedBlock block) {
		removeAt(block.key());
		insert(block);
		nextSequence = Math.max(nextSequence, block.sequence() + 1L);
		dirty = true;
	}

	/**
	 * Does not set dirty; each caller decides that.
	 */
	private void insert(TrackedBlock block) {
		records.put(block.id(), block);
		at.put(block.key(), block.id());
		byOwner.computeIfAbsent(block.owner(), ignored -> new LinkedHashSet<>()).add(block.id());
	}

	public TrackedBlock find(BlockKey key) {
		UUID id = at.get(key);
		return id == null ? null : records.get(id);
	}

	public TrackedBlock find(UUID id) {
		return records.get(id);
	}

	public void removeAt(BlockKey key) {
		UUID id = at.get(key);
		if (id != null) {
			remove(id);
		}
	}

	/**
	 * Clears the id, position and owner entries together.
	 */
	public void remove(UUID id) {
		TrackedBlock removed = records.remove(id);
		if (removed == null) {
			return;
		}
		at.remove(removed.key());
		Set<UUID> owned = byOwner.get(removed.owner());
		if (owned != null) {
			owned.remove(id);
			if (owned.isEmpty()) {
				byOwner.remove(removed.owner());
			}
		}
		dirty = true;
	}

	/**
	 * The block's old position is unmapped before eviction. If the destination equals its current
	 * position, removeAt then finds nothing and the block itself survives.
	 */
	public void moved(TrackedBlock block, BlockKey destination) {
		at.remove(block.key());
		removeAt(destination);
		block.moveTo(destination);
		at.put(destination, block.id());
		dirty = true;
	}

	/**
	 * Handles moves where blocks shift into each other's spots, such as A from 1 to 2 and B from 2
	 * to 3. Only records outside the batch are evicted at destinations. All old positions are
	 * cleared before any new one is written, so A landing on 2 is not undone by clearing B's old
	 * entry.
	 */
	public void movedAll(Map<TrackedBlock, BlockKey> moves) {
		Set<UUID> moving = new LinkedHashSet<>();
		for (TrackedBlock block : moves.keySet()) {
			moving.add(block.id());
		}
		for (BlockKey destination : moves.values()) {
			UUID occupied = at.get(destination);
			if (occupied != null && !moving.contains(occupied)) {
				remove(occupied);
			}
		}
		for (TrackedBlock block : moves.keySet()) {
			at.remove(block.key());
		}
		for (Map.Entry<TrackedBlock, BlockKey> move : moves.entrySet()) {
			move.getKey().moveTo(move.getValue());
			at.put(move.getValue(), move.getKey().id());
		}
		dirty = true;
	}

	/**
	 * Returns the owner's blocks oldest first by sequence, skipping ids that have no record.
	 */
	public List<TrackedBlock> forOwner(UUID owner) {
		Set<UUID> ids = byOwner.get(owner);
		if (ids == null) {
			return List.of();
		}
		List<TrackedBlock> result = new ArrayList<>(ids.size());
		for (UUID id : ids) {
			TrackedBlock block = records.get(id);
			if (block != null) {
				result.add(block);
			}
		}
		result.sort(Comparator.comparingLong(TrackedBlock::sequence));
		return result;
	}

	/**
	 * Scans every record, so the cost grows with the size of the store.
	 */
	public List<TrackedBlock> group(UUID group) {
		List<TrackedBlock> result = new ArrayList<>();
		for (TrackedBlock block : records.values()) {
			if (block.group().equals(group)) {
				result.add(block);
			}
		}
		result.sort(Comparator.comparingLong(TrackedBlock::sequence));
		return result;
	}

	public int size() {
		return records.size();
	}

	public int ownerCount(UUID owner) {
		Set<UUID> ids = byOwner.get(owner);
		return ids == null ? 0 : ids.size();
	}

	/**
	 * Returns an unmodifiable snapshot of the records.
	 */
	public List<TrackedBlock> all() {
		return List.copyOf(records.values());
	}

	public long clock() {
		return activeClock;
	}

	public boolean dirty() {
		return dirty;
	}

	/**
	 * Negative ticks are ignored, but the store is still marked dirty, even for 0.
	 */
	public void advanceClock(long ticks) {
		activeClock += Math.max(0L, ticks);
		dirty = true;
	}

	public void restrainUntil(TrackedBlock block, long deadline) {
		block.restrainUntil(deadline);
		dirty = true;
	}

	/**
	 * Marks dirty only when a restraint was actually cleared, so that saves are not triggered
	 * needlessly.
	 */
	public boolean clearExpired(TrackedBlock block) {
		if (!block.clearExpired(activeClock)) {
			return false;
		}
		dirty = true;
		return true;
	}
}
