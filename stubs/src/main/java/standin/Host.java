// Stand-in for the game server's own part in play: each host action fires the events that the game
// server fires, as it fires them, then changes the world.
package standin;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.block.BlockState;
import org.bukkit.block.Container;
import org.bukkit.block.data.BlockData;
import org.bukkit.block.data.type.Bed;
import org.bukkit.block.data.type.Chest;
import org.bukkit.block.data.type.Door;
import org.bukkit.entity.FallingBlock;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockMultiPlaceEvent;
import org.bukkit.event.block.BlockPistonExtendEvent;
import org.bukkit.event.block.BlockPistonRetractEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.entity.EntityChangeBlockEvent;
import org.bukkit.event.entity.EntityRemoveEvent;
import org.bukkit.event.player.PlayerBucketEmptyEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.ShapelessRecipe;

public final class Host {
    private static final List<BlockFace> HORIZONTAL = List.of(BlockFace.NORTH, BlockFace.EAST, BlockFace.SOUTH,
        BlockFace.WEST);

    private final Server server;

    public Host(final Server server) {
        this.server = server;
    }

    private <T extends Event> T call(final T event) {
        server.getPluginManager().callEvent(event);
        return event;
    }

    /**
     * Places a block such as stone or smoker[lit=true] in the player's world. A door sets its upper
     * half above, a bed its head in the direction the player faces, and a chest beside a single
     * chest of its kind joins it. A cancelled event undoes the placement; sand or gravel over air
     * then falls.
     */
    public void place(final Player player, final String spec, final int x, final int y, final int z) {
        final BlockData data = server.createBlockData(spec);
        final Block block = player.getWorld().getBlockAt(x, y, z);
        final List<BlockState> replaced = new ArrayList<>(List.of(block.getState()));
        final BlockPlaceEvent event;
        block.setBlockData(data);
        if (data instanceof Door || data instanceof Bed) {
            final Block other = block.getRelative(data instanceof Door ? BlockFace.UP : facing(player));
            final BlockData second = data.clone();
            if (second instanceof Door door) {
                door.setUpper(true);
            } else {
                ((Bed) second).setHead(true);
            }
            replaced.add(other.getState());
            other.setBlockData(second);
            event = new BlockMultiPlaceEvent(List.copyOf(replaced), player);
        } else {
            joinChest(block, replaced);
            event = new BlockPlaceEvent(block, player);
        }
        if (call(event).isCancelled()) {
            replaced.forEach(state -> state.update(true, false));
        } else {
            fall(block);
        }
    }

    private static BlockFace facing(final Player player) {
        final BlockFace[] byQuarter = {BlockFace.SOUTH, BlockFace.WEST, BlockFace.NORTH, BlockFace.EAST};
        return byQuarter[Math.floorMod(Math.round(player.getLocation().getYaw() / 90F), 4)];
    }

    private static void joinChest(final Block block, final List<BlockState> replaced) {
        final Block neighbour = chestBeside(block, true);
        if (neighbour == null || !(block.getBlockData() instanceof Chest chest)) {
            return;
        }
        final Chest other = (Chest) neighbour.getBlockData();
        replaced.add(neighbour.getState());
        chest.setType(Chest.Type.LEFT);
        other.setType(Chest.Type.RIGHT);
        block.setBlockData(chest);
        neighbour.setBlockData(other);
    }

    /** A horizontal neighbour that is a chest of the same type, single or a joined half; else null. */
    private static Block chestBeside(final Block block, final boolean single) {
        if (!(block.getBlockData() instanceof Chest)) {
            return null;
        }
        for (final BlockFace face : HORIZONTAL) {
            final Block neighbour = block.getRelative(face);
            if (neighbour.getType() == block.getType() && neighbour.getBlockData() instanceof Chest other
                    && (other.getType() == Chest.Type.SINGLE) == single) {
                return neighbour;
            }
        }
        return null;
    }

    /** Empties the held water, lava or powder snow bucket against a face of the clicked block. */
    public void bucket(final Player player, final int x, final int y, final int z, final BlockFace face) {
        final ItemStack held = player.getInventory().getItemInMainHand();
        final String name = held == null ? "" : held.getType().name();
        if (!name.endsWith("_BUCKET")) {
            throw new IllegalArgumentException(player.getName() + " holds no filled bucket");
        }
        final Block clicked = player.getWorld().getBlockAt(x, y, z);
        if (!call(new PlayerBucketEmptyEvent(player, clicked, face)).isCancelled()) {
            clicked.getRelative(face).setType(Material.matchMaterial(name.replace("_BUCKET", "")));
        }
    }

    /** Breaks a block; a joined chest's partner turns single, and sand or gravel above falls. */
    public void breakBlock(final Player player, final int x, final int y, final int z) {
        final Block block = player.getWorld().getBlockAt(x, y, z);
        if (call(new BlockBreakEvent(block, player)).isCancelled()) {
            return;
        }
        final Block partner = block.getBlockData() instanceof Chest chest && chest.getType() != Chest.Type.SINGLE
            ? chestBeside(block, false) : null;
        if (partner != null) {
            final Chest single = (Chest) partner.getBlockData();
            single.setType(Chest.Type.SINGLE);
            partner.setBlockData(single);
        }
        block.setType(Material.AIR);
        fall(block.getRelative(BlockFace.UP));
    }

    /**
     * Sand or gravel with air under it leaves as a falling block, lands on the first block below
     * that is not air, and the block above it follows.
     */
    private void fall(final Block block) {
        if (!block.getType().hasGravity() || !block.getRelative(BlockFace.DOWN).isEmpty()) {
            return;
        }
        final FallingBlock entity = new FallingBlock(block.getBlockData());
        if (call(new EntityChangeBlockEvent(entity, block, Material.AIR)).isCancelled()) {
            return;
        }
        block.setType(Material.AIR);
        Block landing = block;
        while (landing.getRelative(BlockFace.DOWN).isEmpty() && landing.getY() > -64) {
            landing = landing.getRelative(BlockFace.DOWN);
        }
        if (!call(new EntityChangeBlockEvent(entity, landing, entity.getBlockData().getMaterial())).isCancelled()) {
            landing.setBlockData(entity.getBlockData());
        }
        // Landed or not, the falling entity is gone.
        call(new EntityRemoveEvent(entity, EntityRemoveEvent.Cause.DESPAWN));
        fall(block.getRelative(BlockFace.UP));
    }

    /**
     * A piston pushes the row of blocks that starts here one step in the direction (at most 12), or
     * a sticky piston pulls this one block one step back toward it.
     */
    public void piston(final World world, final int x, final int y, final int z, final BlockFace direction,
            final boolean push) {
        final List<Block> moved = new ArrayList<>();
        for (Block block = world.getBlockAt(x, y, z); !block.isEmpty() && moved.size() < (push ? 12 : 1);
                block = block.getRelative(direction)) {
            moved.add(block);
        }
        if (moved.isEmpty() || !moved.get(moved.size() - 1).getRelative(direction).isEmpty()) {
            throw new IllegalArgumentException("Nothing the piston can move there");
        }
        if (call(push ? new BlockPistonExtendEvent(moved, direction)
                : new BlockPistonRetractEvent(moved, direction)).isCancelled()) {
            return;
        }
        // The far end moves first, so no block lands on one that has not moved yet.
        for (int i = moved.size() - 1; i >= 0; i--) {
            final Block from = moved.get(i);
            from.getState().copy(from.getRelative(direction).getLocation()).update(true, false);
            from.setType(Material.AIR);
        }
    }

    /** Right-clicks a block with the held item in the main hand. */
    public void use(final Player player, final int x, final int y, final int z) {
        call(new PlayerInteractEvent(player, player.getInventory().getItemInMainHand(),
            player.getWorld().getBlockAt(x, y, z), EquipmentSlot.HAND));
    }

    /** The container's inventory at a block. */
    public Inventory container(final World world, final int x, final int y, final int z) {
        if (!(world.getBlockAt(x, y, z).getState() instanceof Container container)) {
            throw new IllegalArgumentException("No container there");
        }
        return container.getInventory();
    }

    /**
     * Crafts the recipe whose ingredients are the ones named, taking one of each from the player's
     * items. Null when no recipe matches or an ingredient is missing.
     */
    public ItemStack craft(final Player player, final List<Material> ingredients) {
        final Map<Material, Long> named = count(ingredients);
        final List<ItemStack> items = player.getInventory().getContents();
        for (final ShapelessRecipe recipe : server.getRecipes()) {
            if (!count(recipe.getIngredientList()).equals(named)) {
                continue;
            }
            if (named.entrySet().stream().anyMatch(need -> items.stream().filter(item -> item.getType() == need.getKey())
                    .mapToInt(ItemStack::getAmount).sum() < need.getValue())) {
                return null;
            }
            // Plain items go into the grid before named or marked ones of the same material.
            for (final Material material : ingredients) {
                player.getInventory().getContents().stream().filter(item -> item.getType() == material)
                    .min(Comparator.comparing(ItemStack::hasItemMeta)).orElseThrow().subtract();
            }
            final ItemStack result = recipe.getResult();
            player.getInventory().addItem(result);
            return result;
        }
        return null;
    }

    private static Map<Material, Long> count(final List<Material> materials) {
        return materials.stream().collect(Collectors.groupingBy(Function.identity(), Collectors.counting()));
    }

    /** The blocks that were set in a world and are not air, each with a container's contents. */
    public List<String> blocks(final World world) {
        final List<String> lines = new ArrayList<>();
        world.setBlocks().forEach((cell, data) -> {
            final Inventory inventory = world.inventoryAt(cell.get(0), cell.get(1), cell.get(2));
            lines.add(cell.get(0) + " " + cell.get(1) + " " + cell.get(2) + " " + data.getAsString()
                + (inventory == null ? "" : " " + inventory.getContents()));
        });
        return lines;
    }
}
