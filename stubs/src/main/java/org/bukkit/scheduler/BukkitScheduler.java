// Stand-in for the game server's API: runs tasks as server ticks pass.
package org.bukkit.scheduler;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.plugin.Plugin;

public final class BukkitScheduler {
    private final List<BukkitTask> tasks = new ArrayList<>();

    /** Runs on the next tick. */
    public BukkitTask runTask(final Plugin plugin, final Runnable task) {
        return add(new BukkitTask(plugin, task, 1, 0));
    }

    public BukkitTask runTaskTimer(final Plugin plugin, final Runnable task, final long delay, final long period) {
        return add(new BukkitTask(plugin, task, delay, Math.max(1, period)));
    }

    private BukkitTask add(final BukkitTask task) {
        tasks.add(task);
        return task;
    }

    public void cancelTasks(final Plugin plugin) {
        tasks.stream().filter(task -> task.getOwner() == plugin).forEach(BukkitTask::cancel);
    }

    /** One server tick. A task scheduled while it runs waits for the next tick. */
    public void tick() {
        for (final BukkitTask task : List.copyOf(tasks)) {
            task.tick();
        }
        tasks.removeIf(BukkitTask::isCancelled);
    }
}
