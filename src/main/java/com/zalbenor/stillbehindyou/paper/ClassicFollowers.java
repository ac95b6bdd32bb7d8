/*
 * Holds a fixed, immutable set of eighteen block types (crafting and cooking stations, chests,
 * anvils, an ender chest and a lectern); includes tests membership, and all returns the same set,
 * which callers cannot modify.
 */
package com.zalbenor.stillbehindyou.paper;

import java.util.Set;

import org.bukkit.Material;

public final class ClassicFollowers {
    private static final Set<Material> TYPES = Set.of(Material.CRAFTING_TABLE, Material.FURNACE,
            Material.BLAST_FURNACE, Material.SMOKER, Material.BREWING_STAND, Material.ENCHANTING_TABLE,
            Material.SMITHING_TABLE, Material.STONECUTTER, Material.GRINDSTONE, Material.LOOM,
            Material.CARTOGRAPHY_TABLE, Material.CHEST, Material.TRAPPED_CHEST, Material.ANVIL,
            Material.CHIPPED_ANVIL, Material.DAMAGED_ANVIL, Material.ENDER_CHEST, Material.LECTERN);

    private ClassicFollowers() {}

    public static boolean includes(Material material) { return TYPES.contains(material); }
    public static Set<Material> all() { return TYPES; }
}
