/*
 * Drives the plugin end to end through ServerFixture to check pursuit limits: grace times, the
 * still distance, the per-pass candidate and group caps, restraint expiry, open inventories, and
 * the renewal cap and item marker of restraining orders. Each test first calls start, which writes
 * a config, loads the plugin and places an opped Alex at spawn with yaw 180, and then moves the
 * clock with tick. Passes run every 8 ticks by default, so each tick count is chosen to land just
 * before or just on a pass. Block listings are compared as whole strings, with rows in ascending
 * coordinate order.
 */
package com.zalbenor.stillbehindyou.paper;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.util.List;

import org.bukkit.GameMode;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.block.BlockFace;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataType;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The rules of pursuit and of orders, through the plugin as the server runs it. */
class EngineRulesTest {
    @TempDir
    File root;
    /**
     * Set by start, so every test must call start before it touches the fixture or Alex.
     */
    private ServerFixture fixture;
    private Player alex;

    /** Starts with these config lines, Alex at spawn facing north, so the south lies behind him. */
    private void start(final String config) throws Exception {
        // Built on the current root, so a test that reassigns root before calling start gets an
        // empty plugin folder.
        fixture = new ServerFixture(root);
        fixture.write("StillBehindYou/config.yml", config);
        fixture.start();
        alex = fixture.join("Alex", 180);
        alex.setOp(true);
    }

    private String world() {
        return fixture.blocks("world");
    }

    @Test
    void graceAndStillDistanceHoldGroupsBack() throws Exception {
        // Placed pursuit, with every other setting left at its default.
        start("mode: placed-pursuit\n");
        fixture.host.place(alex, "stone", 0, 64, 20);
        // Inside the still distance: counted as watched, so it never moves.
        fixture.host.place(alex, "glass", 0, 64, 2);
        // Placement grace ends at clock 104, where the gaze grace starts; it ends at 120.
        fixture.server.tick(112);
        assertEquals("0 64 2 minecraft:glass\n0 64 20 minecraft:stone", world());
        // Eight more ticks reach the pass at clock 120: the stone takes the first formation slot,
        // four blocks south of spawn, while the glass at z 2 stays where it is.
        fixture.server.tick(8);
        assertEquals("0 64 2 minecraft:glass\n0 64 4 minecraft:stone", world());
    }

    @Test
    void candidateAndGroupCapsLimitAPass() throws Exception {
        // Both graces are zero and cross-world following is off, with one candidate and one group
        // per player per pass, so only the caps decide what moves.
        final String config = "mode: placed-pursuit\nmovement:\n  gaze-grace-ticks: 0\n  follow-across-worlds: false\n"
            + "modes:\n  placed-pursuit:\n    placement-grace-ticks: 0\n    candidates-per-player-pass: 1\n"
            + "    groups-per-player-pass: 1\n";
        start(config);
        // The nether block is placed first, while Alex stands in that world.
        fixture.turn(alex, "world_nether", 180);
        fixture.host.place(alex, "stone", 0, 64, 20);
        fixture.turn(alex, "world", 180);
        fixture.host.place(alex, "stone", 0, 64, 20);
        fixture.host.place(alex, "dirt", 0, 64, 22);
        // The other world's block comes first, may not follow, and uses up the one candidate.
        fixture.server.tick(16);
        // Two passes have run and neither block in the main world has moved.
        assertEquals("0 64 20 minecraft:stone\n0 64 22 minecraft:dirt", world());
        // Only the candidate cap is raised, so the world blocks now reach selection, but the group
        // cap of one still lets just one group move per pass.
        fixture.write("StillBehindYou/config.yml", fixture.read("StillBehindYou/config.yml")
            .replace("candidates-per-player-pass: 1", "candidates-per-player-pass: 9"));
        fixture.console("stillbehindyou reload");
        fixture.server.tick(8);
        // One pass after the reload, the dirt is in the first slot and the stone is still at z 20.
        assertEquals("0 64 4 minecraft:dirt\n0 64 20 minecraft:stone", world());
    }

    @Test
    void anExpiredRestraintBreaksItsChainAndTheGroupMovesAgain() throws Exception {
        // Minimum and maximum of one day make an order last exactly one day, which is 24000 clock
        // ticks (two ten-day orders served at clock 8 end at 480008 in the test below).
        start("restraining-order:\n  minimum-days: 1\n  maximum-days: 1\nmodes:\n  placed-pursuit:\n"
            + "    placement-grace-ticks: 0\nmovement:\n  gaze-grace-ticks: 0\n");
        fixture.host.place(alex, "stone", 0, 64, 20);
        // Served before any tick, so the restraint runs from clock 0 to 24000.
        fixture.run(alex, "stillbehindyou order");
        fixture.host.use(alex, 0, 64, 20);
        // The last pass in these ticks is at clock 23992, still inside the restraint, so the block
        // has not moved and no chain sound has played.
        fixture.server.tick(23992);
        assertEquals("0 64 20 minecraft:stone", world());
        assertFalse(fixture.output().contains("BLOCK_CHAIN_BREAK"));
        // The pass at clock 24000 ends the restraint and plays the chain break sound at the block,
        // and in that same pass the block moves to the first slot.
        fixture.server.tick(8);
        assertTrue(fixture.output().contains("sound BLOCK_CHAIN_BREAK at world 0.0 64.0 20.0"));
        assertEquals("0 64 4 minecraft:stone", world());
    }

    @Test
    void openInventoriesHoldGroupsStill() throws Exception {
        // Both graces are zero, so only the open inventory can hold the group.
        final String quick = "movement:\n  gaze-grace-ticks: 0\nmodes:\n  placed-pursuit:\n    placement-grace-ticks: 0\n";
        start(quick);
        fixture.host.place(alex, "barrel", 0, 64, 20);
        // Bob also stands at spawn, and it is he, not the owner, who opens the barrel.
        final Player bob = fixture.join("Bob", 180);
        bob.openInventory(fixture.host.container(bob.getWorld(), 0, 64, 20));
        fixture.server.tick(40);
        // Forty ticks span five passes and the barrel stays put; the trailing [] is its empty
        // contents.
        assertEquals("0 64 20 minecraft:barrel []", world());
        bob.closeInventory();
        fixture.server.tick(8);
        assertEquals("0 64 4 minecraft:barrel []", world());

        // The first server is shut down and root points to a subfolder, so the classic run starts
        // with no config or ledger from the placed run.
        fixture.server.shutdown();
        root = new File(root, "classic");
        start("mode: classic\n" + quick);
        fixture.host.place(alex, "crafting_table", 0, 64, 20);
        // This barrel lies north of spawn, in front of Alex, and is the inventory he opens; the
        // crafting table at z 20 is behind him.
        fixture.host.place(alex, "barrel", 9, 64, -20);
        alex.openInventory(fixture.host.container(alex.getWorld(), 9, 64, -20));
        fixture.server.tick(40);
        // In classic mode, Alex's own open inventory holds his table still even though the
        // container is another block; contains is used because the barrel's row is not checked.
        assertTrue(world().contains("0 64 20 minecraft:crafting_table"));
        alex.closeInventory();
        fixture.server.tick(8);
        assertTrue(world().contains("0 64 4 minecraft:crafting_table"));
    }

    /**
     * A null marker leaves the persistent byte out, so the paper carries the name but no marker.
     */
    private ItemStack paper(final String name, final NamespacedKey marker) {
        final ItemStack paper = new ItemStack(Material.PAPER, 1);
        final ItemMeta meta = paper.getItemMeta();
        meta.setDisplayName(name);
        if (marker != null) {
            meta.getPersistentDataContainer().set(marker, PersistentDataType.BYTE, (byte) 1);
        }
        paper.setItemMeta(meta);
        return paper;
    }

    /**
     * Emptying the inventory first makes the given item the only one Alex carries when he uses the
     * block.
     */
    private void serveWith(final ItemStack item, final int x, final int y, final int z) {
        alex.getInventory().getContents().clear();
        alex.getInventory().addItem(item);
        fixture.host.use(alex, x, y, z);
    }

    @Test
    void ordersRenewUpToTheCapSkipLiquidsAndNeedTheMarker() throws Exception {
        // Orders last exactly ten days with at most 25 days stored, and saves run every 20 ticks
        // so the ledger can be read mid-test.
        start("restraining-order:\n  minimum-days: 10\n  maximum-days: 10\n  maximum-stored-days: 25\n"
            + "storage:\n  save-interval-ticks: 20\n");
        fixture.host.place(alex, "stone", 0, 64, 2);
        alex.getInventory().addItem(new ItemStack(Material.WATER_BUCKET, 1));
        // Emptying the bucket on the top face of 1 63 2 puts water at 1 64 2, which is tracked as
        // a placement of its own.
        fixture.host.bucket(alex, 1, 63, 2, BlockFace.UP);
        fixture.server.tick(8);
        fixture.run(alex, "stillbehindyou order");
        // Slot 0 holds the emptied bucket, so the order from the command is at index 1.
        final ItemStack order = alex.getInventory().getContents().get(1);
        // Both clones are served at clock 8: the first restrains until 8 + 240000 = 240008 and the
        // second extends that to 480008.
        serveWith(order.clone(), 0, 64, 2);
        serveWith(order.clone(), 0, 64, 2);
        // Twelve more ticks reach tick 20, where the save runs; the only pass in them is at clock
        // 16.
        fixture.server.tick(12);
        // The second order extends from the first restraint, not from now.
        assertTrue(fixture.read("StillBehindYou/tracked-placed-pursuit.yml").contains("restrained-until: 480008"));
        // The water is tracked but was never served, so only the stone is restrained.
        assertTrue(fixture.console("stillbehindyou").contains("2 tracked, 1 restrained, 1 water"));
        alex.setGameMode(GameMode.CREATIVE);
        serveWith(order, 0, 64, 2);
        assertEquals(1, order.getAmount());
        // Twenty more ticks reach the next save at tick 40; the third order would reach 480008 +
        // 240000 = 720008, but 16 + 25 × 24000 = 600016 is the cap.
        fixture.server.tick(20);
        // Served at clock 16, a third order stops at 25 days from then.
        assertTrue(fixture.read("StillBehindYou/tracked-placed-pursuit.yml").contains("restrained-until: 600016"));

        // Counts serve messages in the whole output, so later comparisons only show whether a new
        // message appeared.
        final int served = fixture.output().split("Restraining Order served").length;
        // Named like an order but without the marker, this paper is ignored.
        serveWith(paper("Restraining Order", null), 0, 64, 2);
        assertEquals(served, fixture.output().split("Restraining Order served").length);
        // A different name but the classic namespace's marker key still counts as an order and is
        // served.
        serveWith(paper("Old order", NamespacedKey.fromString("stillbehindyouclassic:restraining_order")), 0, 64, 2);
        assertEquals(served + 1, fixture.output().split("Restraining Order served").length);
    }
}
