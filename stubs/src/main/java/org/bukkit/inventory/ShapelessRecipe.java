// Stand-in for the game server's API: a crafting recipe whose ingredients may lie anywhere.
package org.bukkit.inventory;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Material;
import org.bukkit.NamespacedKey;

public final class ShapelessRecipe {
    private final ItemStack result;
    private final List<Material> ingredients = new ArrayList<>();

    /** The key names the recipe on a real server; the stand-in matches by ingredients alone. */
    public ShapelessRecipe(final NamespacedKey key, final ItemStack result) {
        this.result = result;
    }

    public ShapelessRecipe addIngredient(final Material material) {
        ingredients.add(material);
        return this;
    }

    public ItemStack getResult() {
        return result.clone();
    }

    public List<Material> getIngredientList() {
        return ingredients;
    }
}
