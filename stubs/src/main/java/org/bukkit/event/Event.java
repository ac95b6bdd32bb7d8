// Stand-in for the game server's API: something that happened, handed to the listeners. The
// cancelled flag lives here; the server heeds it only on Cancellable events.
package org.bukkit.event;

public abstract class Event {
    private boolean cancelled;

    public boolean isCancelled() {
        return cancelled;
    }

    public void setCancelled(final boolean cancel) {
        cancelled = cancel;
    }
}
