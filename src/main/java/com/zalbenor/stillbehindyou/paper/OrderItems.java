/*
 * Creates, recognises and supplies a recipe for the Restraining Order item: paper carrying a byte
 * marker in its persistent data. create sets the name, mode-dependent lore, a hidden enchantment
 * and the marker. isOrder checks only the material and a marker, so renamed copies still count.
 * The recipe turns one paper and one red dye into two orders.
 */
package com.zalbenor.stillbehindyou.paper;

import java.util.List;

import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.ShapelessRecipe;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataType;

public final class OrderItems {
    private final PlacedPursuitPlugin plugin;
    private final NamespacedKey marker;
    private final NamespacedKey legacyClassicMarker;
    private final NamespacedKey recipeKey;

    public OrderItems(PlacedPursuitPlugin plugin) {
        this.plugin = plugin;
        this.marker = new NamespacedKey(plugin, "restraining_order");
        // isOrder also accepts this second marker key. fromString returns null for an unparsable
        // key, which isOrder guards against.
        this.legacyClassicMarker = NamespacedKey.fromString("stillbehindyouclassic:restraining_order");
        this.recipeKey = new NamespacedKey(plugin, "restraining_order_recipe");
    }

    public ItemStack create(int amount) {
        ItemStack stack = new ItemStack(Material.PAPER, amount);
        ItemMeta meta = stack.getItemMeta();
        meta.setDisplayName(ChatColor.RED + "Restraining Order");
        meta.setLore(List.of(
                ChatColor.GRAY + (plugin.mode() == PursuitMode.CLASSIC ? "Right-click one of your workstation followers." : "Right-click one of your placed blocks."),
                ChatColor.GRAY + "Movement stops for 6-10 active days.",
                ChatColor.DARK_RED + "Consumed on service. No refunds."));
        // The true argument lifts the level restriction; the enchantment gives the glint, while
        // HIDE_ENCHANTS keeps it out of the tooltip.
        meta.addEnchant(Enchantment.UNBREAKING, 1, true);
        meta.addItemFlags(ItemFlag.HIDE_ENCHANTS);
        // isOrder checks only that this byte is present, never its value.
        meta.getPersistentDataContainer().set(marker, PersistentDataType.BYTE, (byte) 1);
        stack.setItemMeta(meta);
        return stack;
    }

    public boolean isOrder(ItemStack stack) {
        if (stack == null || stack.getType() != Material.PAPER || !stack.hasItemMeta()) return false;
        // Either marker suffices. Because && binds tighter than ||, the null check guards only the
        // second key.
        return stack.getItemMeta().getPersistentDataContainer().has(marker, PersistentDataType.BYTE)
                || legacyClassicMarker != null && stack.getItemMeta().getPersistentDataContainer().has(legacyClassicMarker, PersistentDataType.BYTE);
    }

    public ShapelessRecipe recipe() {
        // The result is built by create when recipe is called, so its lore reflects the mode at
        // that moment.
        ShapelessRecipe recipe = new ShapelessRecipe(recipeKey, create(2));
        recipe.addIngredient(Material.PAPER);
        recipe.addIngredient(Material.RED_DYE);
        return recipe;
    }
}
