// Stand-in for the game server's API: the static door to the one running server.
package org.bukkit;

import java.util.Collection;
import java.util.UUID;

import org.bukkit.advancement.Advancement;
import org.bukkit.entity.Player;

public final class Bukkit {
    private static Server server;

    private Bukkit() {}

    /**
     * Replaces any server already set, where the real Bukkit.setServer throws once one is set.
     */
    public static void setServer(final Server running) {
        server = running;
    }

    public static Collection<Player> getOnlinePlayers() {
        return server.getOnlinePlayers();
    }

    public static World getWorld(final UUID uid) {
        return server.getWorld(uid);
    }

    public static Advancement getAdvancement(final NamespacedKey key) {
        return server.getAdvancement(key);
    }

    public static UnsafeValues getUnsafe() {
        return server.getUnsafe();
    }
}
