// Stand-in for the game server's API: one player's progress on one advancement; completing it is
// announced on the console.
package org.bukkit.advancement;

import java.util.HashSet;
import java.util.Set;

import org.bukkit.Server;
import org.bukkit.entity.Player;

public final class AdvancementProgress {
    private final Server server;
    private final Player player;
    private final Advancement advancement;
    private final Set<String> awarded = new HashSet<>();

    public AdvancementProgress(final Server server, final Player player, final Advancement advancement) {
        this.server = server;
        this.player = player;
        this.advancement = advancement;
    }

    public boolean awardCriteria(final String criterion) {
        if (!advancement.getCriteria().contains(criterion) || !awarded.add(criterion)) {
            return false;
        }
        if (isDone()) {
            server.print(player.getName() + " has made the advancement [" + advancement.getTitle() + "]");
        }
        return true;
    }

    public boolean isDone() {
        return awarded.containsAll(advancement.getCriteria());
    }

    /** A copy, so a caller may award while it iterates. */
    public Set<String> getRemainingCriteria() {
        final Set<String> remaining = new HashSet<>(advancement.getCriteria());
        remaining.removeAll(awarded);
        return remaining;
    }
}
