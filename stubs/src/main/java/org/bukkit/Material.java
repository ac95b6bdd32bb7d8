// Stand-in for the game server's API: the materials that the plugin names, a few for play, and the
// few block properties that the plugin's checks read.
package org.bukkit;

import java.util.Locale;

import org.bukkit.block.data.BlockData;
import org.bukkit.block.data.type.Bed;
import org.bukkit.block.data.type.Chest;
import org.bukkit.block.data.type.Door;
import org.bukkit.block.data.type.Furnace;

public enum Material {
    // Flags: s has a collision box, f falls, c is a container, p needs ground below, r is
    // replaceable, i is an item only.
    AIR("r", null), STONE("s", Sound.BLOCK_STONE_PLACE), COBBLESTONE("s", Sound.BLOCK_STONE_PLACE),
    DIRT("s", Sound.BLOCK_GRAVEL_PLACE), GRASS_BLOCK("s", Sound.BLOCK_GRASS_PLACE),
    SAND("sf", Sound.BLOCK_SAND_PLACE), GRAVEL("sf", Sound.BLOCK_GRAVEL_PLACE),
    GLASS("s", Sound.BLOCK_GLASS_PLACE), GLASS_PANE("s", Sound.BLOCK_GLASS_PLACE),
    OAK_PLANKS("s", Sound.BLOCK_WOOD_PLACE), BRICKS("s", Sound.BLOCK_STONE_PLACE),
    CORNFLOWER("p", Sound.BLOCK_GRASS_PLACE), OAK_SAPLING("p", Sound.BLOCK_GRASS_PLACE),
    WATER("r", Sound.ITEM_BUCKET_EMPTY), LAVA("r", Sound.ITEM_BUCKET_EMPTY_LAVA),
    POWDER_SNOW("", Sound.BLOCK_POWDER_SNOW_PLACE),
    OAK_DOOR("s", Sound.BLOCK_WOOD_PLACE), RED_BED("s", Sound.BLOCK_WOOD_PLACE),
    CHEST("sc", Sound.BLOCK_WOOD_PLACE), TRAPPED_CHEST("sc", Sound.BLOCK_WOOD_PLACE),
    BARREL("sc", Sound.BLOCK_WOOD_PLACE), FURNACE("sc", Sound.BLOCK_STONE_PLACE),
    SMOKER("sc", Sound.BLOCK_STONE_PLACE), BLAST_FURNACE("sc", Sound.BLOCK_STONE_PLACE),
    CRAFTING_TABLE("s", Sound.BLOCK_WOOD_PLACE), BREWING_STAND("s", Sound.BLOCK_METAL_PLACE),
    ENCHANTING_TABLE("s", Sound.BLOCK_STONE_PLACE), SMITHING_TABLE("s", Sound.BLOCK_WOOD_PLACE),
    STONECUTTER("s", Sound.BLOCK_STONE_PLACE), GRINDSTONE("s", Sound.BLOCK_STONE_PLACE),
    LOOM("s", Sound.BLOCK_WOOD_PLACE), CARTOGRAPHY_TABLE("s", Sound.BLOCK_WOOD_PLACE),
    ANVIL("s", Sound.BLOCK_ANVIL_PLACE), CHIPPED_ANVIL("s", Sound.BLOCK_ANVIL_PLACE),
    DAMAGED_ANVIL("s", Sound.BLOCK_ANVIL_PLACE), ENDER_CHEST("s", Sound.BLOCK_STONE_PLACE),
    LECTERN("s", Sound.BLOCK_WOOD_PLACE), CAKE("s", Sound.BLOCK_WOOL_PLACE),
    PAPER("i", null), RED_DYE("i", null), WATER_BUCKET("i", null), LAVA_BUCKET("i", null),
    POWDER_SNOW_BUCKET("i", null), ENDER_EYE("i", null), LEAD("i", null);

    private final String flags;
    private final Sound placeSound;

    Material(final String flags, final Sound placeSound) {
        this.flags = flags;
        this.placeSound = placeSound;
    }

    public boolean isAir() {
        return this == AIR;
    }

    public boolean isBlock() {
        return !flags.contains("i");
    }

    /** Whether the block has a collision box. */
    public boolean isSolid() {
        return flags.contains("s");
    }

    public boolean hasGravity() {
        return flags.contains("f");
    }

    public boolean isContainer() {
        return flags.contains("c");
    }

    public boolean needsGround() {
        return flags.contains("p");
    }

    public boolean isReplaceable() {
        return flags.contains("r");
    }

    public Sound placeSound() {
        return placeSound;
    }

    public NamespacedKey getKey() {
        return NamespacedKey.minecraft(name().toLowerCase(Locale.ROOT));
    }

    /**
     * Only chests, the three furnace kinds, doors and beds get their own data types here; every
     * other material gets plain BlockData, where the real server gives each block its own state
     * type, such as Barrel for a barrel.
     */
    public BlockData createBlockData() {
        if (this == CHEST || this == TRAPPED_CHEST) {
            return new Chest(this);
        }
        if (this == FURNACE || this == SMOKER || this == BLAST_FURNACE) {
            return new Furnace(this);
        }
        if (name().endsWith("_DOOR")) {
            return new Door(this);
        }
        return name().endsWith("_BED") ? new Bed(this) : new BlockData(this);
    }

    /** Takes STONE, stone and minecraft:stone; null for anything else. */
    public static Material matchMaterial(final String name) {
        // Only this enum's constants are searched, so a real block name missing here, such as
        // oak_log, gives null.
        final String plain = name.trim().toUpperCase(Locale.ROOT).replace("MINECRAFT:", "").replace(' ', '_');
        for (final Material material : values()) {
            if (material.name().equals(plain)) {
                return material;
            }
        }
        return null;
    }
}
