// Stand-in for the game server's API: a scheduled task; it waits its delay, then repeats each period
// unless it runs once.
package org.bukkit.scheduler;

import org.bukkit.plugin.Plugin;

public final class BukkitTask {
    private final Plugin owner;
    private final Runnable task;
    private final long period;
    private long wait;
    private boolean cancelled;

    BukkitTask(final Plugin owner, final Runnable task, final long delay, final long period) {
        this.owner = owner;
        this.task = task;
        this.wait = Math.max(1, delay);
        this.period = period;
    }

    public Plugin getOwner() {
        return owner;
    }

    public boolean isCancelled() {
        return cancelled;
    }

    public void cancel() {
        cancelled = true;
    }

    /** Counts one tick down and runs the task when it is due. */
    void tick() {
        if (cancelled || --wait > 0) {
            return;
        }
        if (period <= 0) {
            cancelled = true;
        } else {
            wait = period;
        }
        task.run();
    }
}
