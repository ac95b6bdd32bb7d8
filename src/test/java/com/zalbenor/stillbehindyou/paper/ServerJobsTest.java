/*
 * Checks the plugin's server-facing jobs on a full start: writing the default config, the status
 * line, reload and its refusals, tab completion by permission, saving and loading across a
 * restart, and upgrades from a classic install or an older placed install. Tests write files under
 * the plugin folders before start, then read back the config, the ledger and the printed output.
 * The ledger helper builds a one-block ledger tied to the fixture's main world UID.
 */
package com.zalbenor.stillbehindyou.paper;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.util.List;

import org.bukkit.entity.Player;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Start, status, reload, tab completion, persistence and upgrades, through the loaded plugin. */
class ServerJobsTest {
    @TempDir
    File root;

    /** One stone block of the given owner at 10 64 10 in the main world, as a ledger row. */
    private static String ledger(final ServerFixture fixture, final String owner, final long restrainedUntil) {
        // The clock is 0 and next-sequence 2 follows the one row with sequence 1, so any
        // restrainedUntil above 0 leaves the block restrained at load.
        return "active-clock: 0\nnext-sequence: 2\nblocks:\n  00000000-0000-0000-0000-000000000001:\n"
            + "    owner: " + owner + "\n    group: 00000000-0000-0000-0000-000000000002\n"
            + "    material: minecraft:stone\n    sequence: 1\n    placed-at: 0\n"
            + "    restrained-until: " + restrainedUntil + "\n"
            + "    world: " + fixture.server.getWorld("world").getUID() + "\n    x: 10\n    y: 64\n    z: 10\n";
    }

    @Test
    void startWritesTheConfigWithItsModeAndLogs() throws Exception {
        final ServerFixture fixture = new ServerFixture(root);
        // No config exists yet, so start writes the default one.
        fixture.start();
        final String config = fixture.read("StillBehindYou/config.yml");
        assertTrue(config.contains("mode: placed-pursuit"), config);
        // By default, passes run every 8 ticks and saves every 200.
        assertTrue(config.contains("interval-ticks: 8") && config.contains("save-interval-ticks: 200"), config);
        assertTrue(fixture.output().contains(
            "[StillBehindYou] Still Behind You mode: placed-pursuit. Tracking 0 player-placed blocks."));
        assertTrue(fixture.output().contains("[StillBehindYou] Vanilla F5 perspective"));
    }

    @Test
    void statusCountsTrackedAndRestrainedBlocks() throws Exception {
        final ServerFixture fixture = new ServerFixture(root);
        // A restraint until 99999 lies far past clock 0, so the one block is both tracked and
        // restrained.
        fixture.write("StillBehindYou/tracked-placed-pursuit.yml", ledger(fixture, "00000000-0000-0000-0000-00000000000a", 99999));
        fixture.start();
        // With no subcommand, the command prints the status.
        final String status = fixture.console("stillbehindyou");
        assertTrue(status.contains("Placed Pursuit: 1 tracked, 1 restrained, 0 water, 0 lava."), status);
        assertTrue(status.contains("Active mode: placed-pursuit."), status);
    }

    @Test
    void reloadAppliesSettingsRefusesBadModesAndNeedsAnAdmin() throws Exception {
        final ServerFixture fixture = new ServerFixture(root);
        fixture.start();
        final String config = fixture.read("StillBehindYou/config.yml");
        fixture.write("StillBehindYou/config.yml", config.replace("interval-ticks: 8", "interval-ticks: 20"));
        // Reload applies the new interval without a restart.
        assertTrue(fixture.console("stillbehindyou reload").contains("Still Behind You configuration reloaded."));
        // The pursuit timer now runs every 20 ticks: one pass in 20 ticks advances the clock by 20.
        fixture.server.tick(20);
        // Shutting down saves the ledger, and active-clock 20 shows exactly one pass of 20.
        fixture.server.shutdown();
        assertTrue(fixture.read("StillBehindYou/tracked-placed-pursuit.yml").contains("active-clock: 20"));

        // A second server on the same folder starts with interval 20 from the file written above.
        final ServerFixture second = new ServerFixture(root);
        second.start();
        // One file holds both a bad mode and a new interval.
        second.write("StillBehindYou/config.yml", config.replace("mode: placed-pursuit", "mode: nonsense")
            .replace("interval-ticks: 8", "interval-ticks: 40"));
        assertTrue(second.console("stillbehindyou reload").contains("Unknown mode 'nonsense'"));
        // The bad mode rejects the whole reload, so the interval stays 20 rather than 40.
        assertEquals(20, second.plugin.settings().intervalTicks());
        second.write("StillBehindYou/config.yml", config.replace("mode: placed-pursuit", "mode: classic"));
        // A valid new mode is saved, but the running mode only changes on restart.
        assertTrue(second.console("stillbehindyou reload").contains(
            "Mode change saved. Restart the server to activate classic; current mode remains placed-pursuit."));
        final Player player = second.server.join("Alex");
        // A joined player who is not op may not reload.
        assertTrue(second.run(player, "stillbehindyou reload").contains("You do not have permission."));
        assertEquals(PursuitMode.PLACED_PURSUIT, second.plugin.mode());
    }

    @Test
    void tabCompletionOffersWhatTheSenderMayRun() throws Exception {
        final ServerFixture fixture = new ServerFixture(root);
        fixture.start();
        final Player player = fixture.server.join("Alex");
        assertEquals(List.of("status", "order", "reload"),
            fixture.server.tabComplete(fixture.server.getConsoleSender(), "stillbehindyou "));
        // Prefix matching ignores case.
        assertEquals(List.of("reload"), fixture.server.tabComplete(fixture.server.getConsoleSender(), "stillbehindyou RE"));
        // A plain player is offered only status, so o matches nothing.
        assertEquals(List.of("status"), fixture.server.tabComplete(player, "stillbehindyou "));
        assertEquals(List.of(), fixture.server.tabComplete(player, "stillbehindyou o"));
    }

    @Test
    void trackedBlocksAndRestraintsSurviveARestart() throws Exception {
        final ServerFixture fixture = new ServerFixture(root);
        fixture.start();
        final Player alex = fixture.join("Alex", 0);
        alex.setOp(true);
        fixture.host.place(alex, "glass", 0, 64, 10);
        // The door places two blocks in one group.
        fixture.host.place(alex, "oak_door", 2, 64, 10);
        fixture.run(alex, "stillbehindyou order");
        // Served on the lower half at clock 0, the order covers both halves.
        fixture.host.use(alex, 2, 64, 10);
        fixture.server.tick(8);
        // restart shuts down, which saves, then starts a new fixture on the same root.
        final ServerFixture restarted = fixture.restart();
        final String saved = restarted.read("StillBehindYou/tracked-placed-pursuit.yml");
        assertTrue(saved.contains("active-clock: 8"), saved);
        // The glass and both door halves are still tracked, and the halves are still restrained.
        assertTrue(restarted.console("stillbehindyou").contains("3 tracked, 2 restrained"));
        // Rejoining with yaw 180 puts the glass behind Alex.
        restarted.join("Alex", 180);
        restarted.server.tick(200);
        final String blocks = restarted.blocks("world");
        // The glass has moved to some z from 4 to 7, while the restrained door stays at x 2.
        assertTrue(blocks.matches("0 64 [4-7] minecraft:glass\n2 64 10 minecraft:oak_door\\[half=lower]\n"
            + "2 65 10 minecraft:oak_door\\[half=upper]"), blocks);
    }

    @Test
    void aClassicInstallIsImportedAsClassicMode() throws Exception {
        final ServerFixture fixture = new ServerFixture(root);
        // The classic plugin's config holds its follower limit under movement.
        fixture.write("StillBehindYouClassic/config.yml", "movement:\n  maximum-followers-per-player: 5\n");
        // Its followers.yml uses the same ledger format, with a crafting table in place of stone.
        fixture.write("StillBehindYouClassic/followers.yml",
            ledger(fixture, "00000000-0000-0000-0000-00000000000a", 0).replace("stone", "crafting_table"));
        fixture.start();
        // Start chose classic because a classic install was found, and it loaded the one follower.
        assertTrue(fixture.output().contains("mode: classic. Tracking 1 workstation followers."), fixture.output());
        final String config = fixture.read("StillBehindYou/config.yml");
        // The limit of 5 is written into the classic mode's section, just before play-sounds.
        assertTrue(config.contains("mode: classic") && config.contains("maximum-followers-per-player: 5\n    play-sounds"),
            config);
        // The imported ledger is kept under the mode's own file name.
        assertTrue(fixture.file("StillBehindYou/tracked-classic.yml").isFile());
    }

    @Test
    void anOlderPlacedInstallKeepsItsSettingsAndLedger() throws Exception {
        final ServerFixture fixture = new ServerFixture(root);
        // An older placed config has no mode key and keeps its placement grace under movement.
        fixture.write("StillBehindYou/config.yml", "movement:\n  placement-grace-ticks: 40\n");
        // Its ledger uses the older file name placed-blocks.yml.
        fixture.write("StillBehindYou/placed-blocks.yml", ledger(fixture, "00000000-0000-0000-0000-00000000000a", 0));
        fixture.start();
        final String config = fixture.read("StillBehindYou/config.yml");
        // The mode is written as placed pursuit, the grace of 40 is read from its older key, and
        // the old ledger is loaded.
        assertTrue(config.contains("mode: placed-pursuit"), config);
        assertEquals(40, fixture.plugin.settings().placementGraceTicks());
        assertTrue(fixture.console("stillbehindyou status").contains("1 tracked"));
    }
}
