/*
 * Reads the plugin config into one immutable record. Every number is clamped into a fixed range,
 * so an out-of-range value is pulled to the nearest bound. The mode picks several fields: classic
 * reuses one follower limit for many of them, and placed-pursuit reads its own keys.
 */
package com.zalbenor.stillbehindyou.paper;

import org.bukkit.configuration.file.FileConfiguration;

public record PursuitSettings(
        boolean enabled,
        int intervalTicks,
        int stillDistance,
        int gazeGraceTicks,
        int placementGraceTicks,
        int candidatesPerPass,
        int groupsPerPass,
        int maximumFollowersPerPlayer,
        boolean watchedByAnyPlayer,
        boolean followAcrossWorlds,
        boolean freezeWhileOwnerHasInventoryOpen,
        boolean allowReplaceableDestinations,
        float soundVolume,
        int maximumMovementSoundsPerPass,
        double maxWatchDistance,
        int orderMinDays,
        int orderMaxDays,
        int orderMaxStoredDays,
        int saveIntervalTicks) {

    public static PursuitSettings from(FileConfiguration config, PursuitMode mode) {
        int minDays = clamp(config.getInt("restraining-order.minimum-days", 6), 1, 120);
        // The lower bound is minDays, so orderMaxDays is never below orderMinDays and the random
        // draw in onOrder stays valid. For example, min 20 with max 10 gives max 20.
        int maxDays = clamp(config.getInt("restraining-order.maximum-days", 10), minDays, 120);
        boolean classic = mode == PursuitMode.CLASSIC;
        // In classic mode this one limit fills candidates per pass, groups per pass, followers per
        // player and, when sounds are on, sounds per pass.
        int classicLimit = clamp(config.getInt(
                "modes.classic.maximum-followers-per-player", 64), 1, 256);
        boolean classicSounds = config.getBoolean("modes.classic.play-sounds", true);
        return new PursuitSettings(
                config.getBoolean("enabled", true),
                clamp(config.getInt("movement.interval-ticks", 8), 2, 100),
                clamp(config.getInt("movement.still-distance-blocks", 3), 0, 16),
                clamp(config.getInt("movement.gaze-grace-ticks", 16), 0, 200),
                classic ? 0 : clamp(config.getInt("modes.placed-pursuit.placement-grace-ticks",
                        100), 0, 2400),
                classic ? classicLimit : clamp(config.getInt(
                        "modes.placed-pursuit.candidates-per-player-pass", 128), 1, 4096),
                classic ? classicLimit : clamp(config.getInt(
                        "modes.placed-pursuit.groups-per-player-pass", 12), 0, 256),
                classic ? classicLimit
                        : Integer.MAX_VALUE,
                config.getBoolean("movement.watched-by-any-player", true),
                config.getBoolean("movement.follow-across-worlds", true),
                classic, !classic,
                (float) clamp(config.getDouble("movement.sound-volume", 0.18), 0.0, 2.0),
                classic ? (classicSounds ? classicLimit : 0)
                        : clamp(config.getInt("modes.placed-pursuit.maximum-sounds-per-pass",
                        4), 0, 64),
                clamp(config.getDouble("movement.max-watch-distance", 96.0), 16.0, 192.0),
                minDays, maxDays, clamp(config.getInt(
                "restraining-order.maximum-stored-days", 30), maxDays, 365),
                clamp(config.getInt("storage.save-interval-ticks", 200), 20, 6000));
    }

    /**
     * Math.max is applied last, so when min exceeds max the result is min. For example, clamp(5,
     * 10, 3) gives 10.
     */
    private static int clamp(int value, int min, int max) {
        return Math.max(min, Math.min(max, value));
    }

    private static double clamp(double value, double min, double max) {
        return Math.max(min, Math.min(max, value));
    }
}
