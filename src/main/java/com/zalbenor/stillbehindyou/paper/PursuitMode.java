/*
 * Defines the two modes and what each one counts. Classic tracks only materials ClassicFollowers
 * includes, while placed-pursuit tracks any non-air block. configName is used in config values and
 * in the per-mode tracking file name.
 */
package com.zalbenor.stillbehindyou.paper;

import com.zalbenor.stillbehindyou.paper.model.TrackedBlock;

import java.util.Locale;

import org.bukkit.Material;

public enum PursuitMode {
    PLACED_PURSUIT("placed-pursuit", "Placed Pursuit"),
    CLASSIC("classic", "Classic");

    private final String configName;
    private final String displayName;

    PursuitMode(String configName, String displayName) {
        this.configName = configName;
        this.displayName = displayName;
    }

    public String configName() {
        return configName;
    }

    public String displayName() {
        return displayName;
    }

    public boolean tracksPlacement(Material material) {
        return this == CLASSIC ? ClassicFollowers.includes(material)
                : !material.isAir();
    }

    /**
     * Classic accepts any follower material at the new spot. Placed-pursuit requires the exact
     * material that was placed.
     */
    public boolean sourceMatches(TrackedBlock tracked, Material current) {
        return this == CLASSIC ? ClassicFollowers.includes(current)
                : tracked.placedMaterial() == current;
    }

    public static PursuitMode parse(String value) {
        if (value == null) return PLACED_PURSUIT;
        // For example, " Placed_Pursuit " becomes "placed-pursuit". A null value falls back to
        // placed-pursuit, while unknown text throws.
        String normalized = value.trim().toLowerCase(Locale.ROOT).replace('_', '-');
        return switch (normalized) {
            case "placed-pursuit", "placedpursuit", "chaos", "everything" -> PLACED_PURSUIT;
            case "classic" -> CLASSIC;
            default -> throw new IllegalArgumentException(
                    "Unknown mode '" + value + "'. Expected 'placed-pursuit' or 'classic'.");
        };
    }
}
