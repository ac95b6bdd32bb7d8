/*
 * Finds each mode's tracking file and migrates older files by copying them, never moving or
 * overwriting anything. Copies go through Files.copy without REPLACE_EXISTING, which throws if the
 * target already exists.
 */
package com.zalbenor.stillbehindyou.paper;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.List;

public final class TrackingFiles {
    private TrackingFiles() {}

    public static boolean importLegacyClassicConfig(File dataFolder) throws IOException {
        File target = new File(dataFolder, "config.yml");
        File placedPursuitLedger = new File(dataFolder, "placed-blocks.yml");
        File pluginsFolder = dataFolder.getParentFile();
        File legacy = new File(new File(pluginsFolder, "StillBehindYouClassic"), "config.yml");
        // Imports only when there is no config here yet, no placed-pursuit ledger, and a config
        // exists in the sibling classic plugin folder. The return value reports whether a copy
        // happened.
        if (target.isFile() || placedPursuitLedger.isFile() || !legacy.isFile()) return false;
        Files.createDirectories(dataFolder.toPath());
        Files.copy(legacy.toPath(), target.toPath(), StandardCopyOption.COPY_ATTRIBUTES);
        return true;
    }

    public static File prepare(File dataFolder, PursuitMode mode) throws IOException {
        // For example, classic mode uses "tracked-classic.yml".
        File target = new File(dataFolder, "tracked-" + mode.configName() + ".yml");
        if (target.isFile()) return target;
        // The first existing candidate, in list order, is copied. If none exist, the missing
        // target path is still returned.
        for (File legacy : legacyCandidates(dataFolder, mode)) {
            if (!legacy.isFile()) continue;
            Files.createDirectories(dataFolder.toPath());
            Files.copy(legacy.toPath(), target.toPath(), StandardCopyOption.COPY_ATTRIBUTES);
            return target;
        }
        return target;
    }

    static List<File> legacyCandidates(File dataFolder, PursuitMode mode) {
        if (mode == PursuitMode.PLACED_PURSUIT) {
            return List.of(new File(dataFolder, "placed-blocks.yml"));
        }
        File pluginsFolder = dataFolder.getParentFile();
        // The classic plugin's own followers.yml is checked before the one in the sibling plugin
        // folder.
        return List.of(
                new File(dataFolder, "followers.yml"),
                new File(new File(pluginsFolder, "StillBehindYouClassic"), "followers.yml"));
    }
}
