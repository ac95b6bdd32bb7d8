// Stand-in for the game server's API: a list of item stacks and who has it open.
package org.bukkit.inventory;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryType;

public class Inventory {
    private final InventoryType type;
    private final List<ItemStack> contents = new ArrayList<>();
    private final List<Player> viewers = new ArrayList<>();

    public Inventory(final InventoryType type) {
        this.type = type;
    }

    /** A container block's inventory; a trapped chest opens as a chest. */
    public Inventory(final Material container) {
        this(InventoryType.valueOf(container.name().replace("TRAPPED_", "")));
    }

    public InventoryType getType() {
        return type;
    }

    public List<Player> getViewers() {
        return viewers;
    }

    /** The live slots; a used-up stack (amount 0) counts as an empty slot. */
    public List<ItemStack> getContents() {
        contents.removeIf(item -> item.getAmount() <= 0);
        return contents;
    }

    public void addItem(final ItemStack... items) {
        getContents().addAll(List.of(items));
    }

    public List<ItemStack> copyContents() {
        return getContents().stream().map(ItemStack::clone).toList();
    }
}
