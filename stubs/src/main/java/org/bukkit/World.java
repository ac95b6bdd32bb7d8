// Stand-in for the game server's API: a flat world (grass at y 63 over dirt, air above) under the
// blocks that were set, with the chunk, border, ray and entity rules that the plugin relies on. The
// cells that were set, and containers' items, are saved to a file and read back, one line a cell.
package org.bukkit;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

import org.bukkit.block.Block;
import org.bukkit.block.data.BlockData;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.util.BoundingBox;
import org.bukkit.util.RayTraceResult;
import org.bukkit.util.Vector;

public final class World {
    /** How far from a player, or from spawn, chunks stay loaded. */
    private static final int VIEW_CHUNKS = 8;

    private final Server server;
    private final String name;
    private final UUID uid;
    private final WorldBorder border = new WorldBorder();
    private final Map<List<Integer>, BlockData> blocks = new HashMap<>();
    private final Map<List<Integer>, Inventory> inventories = new HashMap<>();

    public World(final Server server, final String name) {
        this.server = server;
        this.name = name;
        // From the name, so tracked positions still name this world after a restart.
        this.uid = UUID.nameUUIDFromBytes(name.getBytes(StandardCharsets.UTF_8));
    }

    public String getName() {
        return name;
    }

    public UUID getUID() {
        return uid;
    }

    public WorldBorder getWorldBorder() {
        return border;
    }

    public Location getSpawnLocation() {
        return new Location(this, 0.5, 64, 0.5);
    }

    public Block getBlockAt(final int x, final int y, final int z) {
        return new Block(this, x, y, z);
    }

    /** The block data stored at a cell, or the flat ground's. */
    public BlockData dataAt(final int x, final int y, final int z) {
        final BlockData set = blocks.get(List.of(x, y, z));
        if (set != null) {
            return set;
        }
        return (y < 63 ? Material.DIRT : y == 63 ? Material.GRASS_BLOCK : Material.AIR).createBlockData();
    }

    public Inventory inventoryAt(final int x, final int y, final int z) {
        return inventories.get(List.of(x, y, z));
    }

    /** Writes a cell. A container keeps the inventory given, or gets an empty one. */
    public void set(final int x, final int y, final int z, final BlockData data, final Inventory inventory) {
        final List<Integer> cell = List.of(x, y, z);
        blocks.put(cell, data);
        if (data.getMaterial().isContainer()) {
            inventories.put(cell, inventory != null ? inventory : new Inventory(data.getMaterial()));
        } else {
            inventories.remove(cell);
        }
    }

    /** The cells that were set and hold something, ordered by position. */
    public Map<List<Integer>, BlockData> setBlocks() {
        final Map<List<Integer>, BlockData> result = new TreeMap<>(Comparator.comparing((List<Integer> cell) -> cell.get(0))
            .thenComparing(cell -> cell.get(1)).thenComparing(cell -> cell.get(2)));
        blocks.forEach((cell, data) -> {
            if (!data.getMaterial().isAir()) {
                result.put(cell, data);
            }
        });
        return result;
    }

    /** Writes each set cell as x y z, its state text, then a container's items as MATERIAL AMOUNT pairs. */
    public void save(final File file) {
        final List<String> lines = new ArrayList<>();
        blocks.forEach((cell, data) -> {
            final StringBuilder line = new StringBuilder(cell.get(0) + " " + cell.get(1) + " " + cell.get(2) + " "
                + data.getAsString());
            final Inventory inventory = inventories.get(cell);
            for (final ItemStack item : inventory == null ? List.<ItemStack>of() : inventory.getContents()) {
                line.append(' ').append(item.getType()).append(' ').append(item.getAmount());
            }
            lines.add(line.toString());
        });
        try {
            Files.write(file.toPath(), lines);
        } catch (final IOException exception) {
            server.print("Could not save world " + name + ": " + exception.getMessage());
        }
    }

    /** Reads back what save wrote; without a file the world stays flat. */
    public void load(final File file) {
        try {
            for (final String line : file.isFile() ? Files.readAllLines(file.toPath()) : List.<String>of()) {
                final String[] words = line.split(" ");
                final BlockData data = server.createBlockData(words[3]);
                final Inventory inventory = data.getMaterial().isContainer()
                    ? new Inventory(data.getMaterial()) : null;
                for (int i = 4; i + 1 < words.length; i += 2) {
                    inventory.addItem(new ItemStack(Material.valueOf(words[i]), Integer.parseInt(words[i + 1])));
                }
                set(Integer.parseInt(words[0]), Integer.parseInt(words[1]), Integer.parseInt(words[2]), data,
                    inventory);
            }
        } catch (final IOException | RuntimeException unreadable) {
            server.print("Could not read world " + name + ": " + unreadable.getMessage());
        }
    }

    public List<Player> getPlayers() {
        return server.getOnlinePlayers().stream().filter(player -> player.getWorld() == this).toList();
    }

    public boolean isChunkLoaded(final int chunkX, final int chunkZ) {
        if (Math.abs(chunkX) <= VIEW_CHUNKS && Math.abs(chunkZ) <= VIEW_CHUNKS) {
            return true;
        }
        for (final Player player : getPlayers()) {
            final Location at = player.getLocation();
            if (Math.abs((at.getBlockX() >> 4) - chunkX) <= VIEW_CHUNKS
                    && Math.abs((at.getBlockZ() >> 4) - chunkZ) <= VIEW_CHUNKS) {
                return true;
            }
        }
        return false;
    }

    /** Players whose box (0.6 wide, 1.8 tall from the feet) meets the box around the centre. */
    public Collection<LivingEntity> getNearbyLivingEntities(final Location centre, final double x, final double y,
            final double z) {
        final BoundingBox around = new BoundingBox(centre.getX() - x, centre.getY() - y, centre.getZ() - z,
            centre.getX() + x, centre.getY() + y, centre.getZ() + z);
        final List<LivingEntity> found = new ArrayList<>();
        for (final Player player : getPlayers()) {
            final Location feet = player.getLocation();
            if (around.overlaps(new BoundingBox(feet.getX() - 0.3, feet.getY(), feet.getZ() - 0.3,
                    feet.getX() + 0.3, feet.getY() + 1.8, feet.getZ() + 0.3))) {
                found.add(player);
            }
        }
        return found;
    }

    /** The first block along the ray that has a collision box, found in small steps. */
    public RayTraceResult rayTraceBlocks(final Location start, final Vector direction, final double maxDistance,
            final FluidCollisionMode fluids, final boolean ignorePassable) {
        final Vector step = direction.clone().normalize().multiply(0.01);
        final Vector at = start.toVector();
        for (double travelled = 0; travelled <= maxDistance; travelled += 0.01) {
            final Block block = getBlockAt((int) Math.floor(at.getX()), (int) Math.floor(at.getY()),
                (int) Math.floor(at.getZ()));
            if (block.getType().isSolid()) {
                return new RayTraceResult(block);
            }
            at.add(step);
        }
        return null;
    }

    public void playSound(final Location at, final Sound sound, final SoundCategory category, final float volume,
            final float pitch) {
        server.print("sound " + sound + " at " + name + " " + at.getX() + " " + at.getY() + " " + at.getZ()
            + " volume " + volume);
    }
}
