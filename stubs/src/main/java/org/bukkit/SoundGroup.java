// Stand-in for the game server's API: the sounds of one kind of block.
package org.bukkit;

public final class SoundGroup {
    private final Sound placeSound;

    public SoundGroup(final Sound placeSound) {
        this.placeSound = placeSound;
    }

    public Sound getPlaceSound() {
        return placeSound;
    }
}
