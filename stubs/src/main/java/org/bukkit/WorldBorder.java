// Stand-in for the game server's API: a square border around 0, 0.
package org.bukkit;

public final class WorldBorder {
    private double size = 60_000_000;

    public void setSize(final double size) {
        this.size = size;
    }

    public boolean isInside(final Location location) {
        return Math.abs(location.getX()) <= size / 2 && Math.abs(location.getZ()) <= size / 2;
    }
}
