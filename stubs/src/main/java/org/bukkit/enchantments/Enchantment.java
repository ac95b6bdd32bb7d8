// Stand-in for the game server's API: the one enchantment that the plugin names.
package org.bukkit.enchantments;

public final class Enchantment {
    public static final Enchantment UNBREAKING = new Enchantment();

    private Enchantment() {}
}
