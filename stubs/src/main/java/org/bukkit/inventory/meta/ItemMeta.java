// Stand-in for the game server's API: an item's name, lore, enchantments, flags and stored data.
package org.bukkit.inventory.meta;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.bukkit.ChatColor;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.persistence.PersistentDataContainer;

public final class ItemMeta implements Cloneable {
    private String displayName;
    private List<String> lore = new ArrayList<>();
    private Map<Enchantment, Integer> enchants = new HashMap<>();
    private Set<ItemFlag> flags = new HashSet<>();
    private PersistentDataContainer data = new PersistentDataContainer();

    public void setDisplayName(final String name) {
        displayName = name;
    }

    public void setLore(final List<String> lines) {
        lore = new ArrayList<>(lines);
    }

    /**
     * Any level is accepted, as if ignoreLevelLimit were true, and replacing a present
     * enchantment's level gives false, where Bukkit gives true for any change to the meta.
     */
    public boolean addEnchant(final Enchantment enchantment, final int level, final boolean ignoreLevelLimit) {
        return enchants.put(enchantment, level) == null;
    }

    public void addItemFlags(final ItemFlag... added) {
        flags.addAll(List.of(added));
    }

    public PersistentDataContainer getPersistentDataContainer() {
        return data;
    }

    @Override
    public ItemMeta clone() {
        final ItemMeta copy = new ItemMeta();
        copy.displayName = displayName;
        copy.lore = new ArrayList<>(lore);
        copy.enchants = new HashMap<>(enchants);
        copy.flags = new HashSet<>(flags);
        copy.data = data.clone();
        return copy;
    }

    @Override
    public String toString() {
        return "'" + (displayName == null ? "" : ChatColor.stripColor(displayName)) + "'";
    }
}
