package com.zalbenor.stillbehindyou.paper;

/**
 * Caps the move sounds of one pursuit pass. One budget is shared by every player of that pass, so
 * many moving groups do not stack their sounds.
 */
public final class MovementSoundBudget {
    private int remaining;

    public MovementSoundBudget(final int limit) {
        this.remaining = limit;
    }

    public boolean tryAcquire() {
        if (remaining <= 0) {
            return false;
        }
        remaining--;
        return true;
    }
}
