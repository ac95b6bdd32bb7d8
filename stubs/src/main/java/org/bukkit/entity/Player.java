// Stand-in for the game server's API: a joined player. Nothing can hurt a player in the stand-in.
package org.bukkit.entity;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.bukkit.ChatColor;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.NamespacedKey;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.advancement.Advancement;
import org.bukkit.advancement.AdvancementProgress;
import org.bukkit.command.CommandSender;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.PlayerInventory;

public final class Player extends LivingEntity implements CommandSender {
    private final Server server;
    private final String name;
    private final PlayerInventory inventory = new PlayerInventory();
    private final Map<NamespacedKey, AdvancementProgress> progress = new HashMap<>();
    private Location location;
    private GameMode gameMode = GameMode.SURVIVAL;
    private boolean op;
    private Inventory open;

    public Player(final Server server, final String name, final Location location) {
        super(UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8)));
        this.server = server;
        this.name = name;
        this.location = location.clone();
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public void sendMessage(final String message) {
        server.print("[to " + name + "] " + ChatColor.stripColor(message));
    }

    /** The admin nodes, like every node the plugin declares, default to op. */
    @Override
    public boolean hasPermission(final String node) {
        return op;
    }

    public void setOp(final boolean op) {
        this.op = op;
    }

    @Override
    public Location getLocation() {
        return location.clone();
    }

    /**
     * The eye height is always the standing one, unlike the game server, where it is lower while
     * the player sneaks, swims or sleeps.
     */
    public Location getEyeLocation() {
        return getLocation().add(0, 1.62, 0);
    }

    public World getWorld() {
        return location.getWorld();
    }

    /**
     * Moves the player at once with no event and no result, unlike the game server, which fires a
     * teleport event that can cancel the move and returns whether it happened.
     */
    public void teleport(final Location to) {
        location = to.clone();
    }

    public boolean isDead() {
        return false;
    }

    public GameMode getGameMode() {
        return gameMode;
    }

    public void setGameMode(final GameMode mode) {
        gameMode = mode;
    }

    public PlayerInventory getInventory() {
        return inventory;
    }

    /** With nothing open, the player's own view: CRAFTING, or CREATIVE in creative. */
    public InventoryView getOpenInventory() {
        return new InventoryView(open != null ? open.getType()
            : gameMode == GameMode.CREATIVE ? InventoryType.CREATIVE : InventoryType.CRAFTING);
    }

    public void openInventory(final Inventory container) {
        closeInventory();
        open = container;
        container.getViewers().add(this);
    }

    public void closeInventory() {
        if (open != null) {
            open.getViewers().remove(this);
            open = null;
        }
    }

    public AdvancementProgress getAdvancementProgress(final Advancement advancement) {
        return progress.computeIfAbsent(advancement.getKey(), key -> new AdvancementProgress(server, this, advancement));
    }
}
