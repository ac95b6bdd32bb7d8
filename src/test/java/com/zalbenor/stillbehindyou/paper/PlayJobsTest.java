/*
 * Exercises play through host actions on a running plugin: tracking of placements, breaks, pistons
 * and falling blocks, pursuit into the formation and across worlds, giving, crafting and serving
 * orders, classic mode's workstation limit, and advancements. The BeforeEach method only builds
 * the ServerFixture, so a test can write a config before join starts the plugin and places Alex at
 * spawn with yaw 0, facing south. Results are read back through the status command, the block
 * listings and the printed output.
 */
package com.zalbenor.stillbehindyou.paper;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.util.List;

import org.bukkit.Material;
import org.bukkit.block.BlockFace;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Tracking, pursuit, orders, classic mode and advancements, acting only through host actions. */
class PlayJobsTest {
    @TempDir
    File root;
    private ServerFixture fixture;
    private Player alex;

    @BeforeEach
    void start() throws Exception {
        // Not started here, so a config written before join is the one the plugin loads.
        fixture = new ServerFixture(root);
    }

    private void join() throws Exception {
        fixture.start();
        // Facing south, Alex sees blocks at positive z, and his formation lies to the north.
        alex = fixture.join("Alex", 0);
    }

    private String status() {
        return fixture.console("stillbehindyou status");
    }

    @Test
    void placementsAreTrackedWithADoorAsOneGroup() throws Exception {
        join();
        fixture.host.place(alex, "stone", 3, 64, 3);
        // The door adds two tracked blocks, one per half, so stone, door and water make four.
        fixture.host.place(alex, "oak_door", 4, 64, 3);
        alex.getInventory().addItem(new ItemStack(Material.WATER_BUCKET, 1));
        fixture.host.bucket(alex, 5, 63, 3, BlockFace.UP);
        fixture.server.tick(1);
        assertTrue(status().contains("4 tracked, 0 restrained, 1 water"), fixture.output());
        // Shutting down writes the ledger, so its rows can be read back from the YAML file.
        fixture.server.shutdown();
        final ConfigurationSection rows = YamlConfiguration.loadConfiguration(
            fixture.file("StillBehindYou/tracked-placed-pursuit.yml")).getConfigurationSection("blocks");
        // Four rows but only three groups, because the two door halves share one.
        assertEquals(3, rows.getKeys(false).stream().map(id -> rows.getString(id + ".group")).distinct().count());
    }

    @Test
    void breakingUntracksAndPistonsAndFallsCarryTracking() throws Exception {
        join();
        fixture.host.place(alex, "stone", 3, 64, 3);
        // Breaking a tracked block removes its record.
        fixture.host.breakBlock(alex, 3, 64, 3);
        assertTrue(status().contains("0 tracked"));
        // Pushed one step east: breaking it at its new place untracks it.
        fixture.host.place(alex, "stone", 3, 64, 3);
        fixture.host.piston(alex.getWorld(), 3, 64, 3, BlockFace.EAST, true);
        // A tick lets the push finish before the block is broken at x 4.
        fixture.server.tick(1);
        fixture.host.breakBlock(alex, 4, 64, 3);
        assertTrue(status().contains("0 tracked"));
        // Sand on stone falls when the stone breaks, and is tracked where it lands.
        fixture.host.place(alex, "stone", 3, 64, 3);
        fixture.host.place(alex, "sand", 3, 65, 3);
        // Breaking the stone lets the sand fall one block, and the tick lets it land.
        fixture.host.breakBlock(alex, 3, 64, 3);
        fixture.server.tick(1);
        assertTrue(fixture.blocks("world").contains("3 64 3 minecraft:sand"));
        // Breaking the sand where it landed leaves nothing tracked, so its record moved with it.
        fixture.host.breakBlock(alex, 3, 64, 3);
        assertTrue(status().contains("0 tracked"), fixture.output());
    }

    @Test
    void anUnwatchedBlockFollowsIntoTheFormationAndAcrossWorlds() throws Exception {
        join();
        // At yaw 0 the glass at z 10 lies in front of Alex.
        fixture.host.place(alex, "glass", 0, 64, 10);
        // Looked at past every grace time, it stays.
        fixture.server.tick(200);
        assertEquals("0 64 10 minecraft:glass", fixture.blocks("world"));
        // Turned to yaw 180, Alex has the glass behind him, and within 40 ticks it reaches the
        // first slot at 0 64 4.
        fixture.turn(alex, "world", 180);
        fixture.server.tick(40);
        assertEquals("0 64 4 minecraft:glass", fixture.blocks("world"));
        assertTrue(fixture.output().contains("Alex has made the advancement [Behind You]"));
        assertTrue(fixture.output().contains("Alex has made the advancement [Clearly Attached]"));
        // Moving to the same spot in the nether takes the glass along: it leaves the main world
        // and lands in the same slot there.
        fixture.turn(alex, "world_nether", 180);
        fixture.server.tick(40);
        assertEquals("", fixture.blocks("world"));
        assertEquals("0 64 4 minecraft:glass", fixture.blocks("world_nether"));
        assertTrue(fixture.output().contains("Alex has made the advancement [They Followed You Here]"));
    }

    @Test
    void ordersAreGivenCraftedServedAndRefused() throws Exception {
        join();
        alex.setOp(true);
        // The command gives one order, which stays in slot 0.
        fixture.run(alex, "stillbehindyou order");
        alex.getInventory().addItem(new ItemStack(Material.PAPER, 1), new ItemStack(Material.RED_DYE, 1));
        // One paper and one red dye craft two orders, leaving two stacks: the given order and the
        // crafted pair.
        assertEquals(2, fixture.host.craft(alex, List.of(Material.PAPER, Material.RED_DYE)).getAmount());
        assertEquals(2, alex.getInventory().getContents().size());
        final Player bob = fixture.join("Bob", 0);
        // Bob owns the stone, so Alex may not serve it.
        fixture.host.place(bob, "stone", 3, 64, 3);
        fixture.host.place(alex, "oak_door", 4, 64, 3);
        alex.getInventory().addItem(new ItemStack(Material.WATER_BUCKET, 1));
        // Slot 2 is held only to empty the bucket, then slot 0 with the given order is held again.
        alex.getInventory().setHeldItemSlot(2);
        fixture.host.bucket(alex, 5, 63, 3, BlockFace.UP);
        fixture.server.tick(1);
        alex.getInventory().setHeldItemSlot(0);
        // The single order in hand survives both refusals here, since it still serves on the third
        // use.
        fixture.host.use(alex, 3, 64, 3);
        fixture.host.use(alex, 5, 64, 3);
        // Serving the upper half restrains the whole door group, so both halves count as
        // restrained.
        fixture.host.use(alex, 4, 65, 3);
        final String output = fixture.output();
        assertTrue(output.contains("[to Alex] That block is not one of your placements."));
        assertTrue(output.contains("[to Alex] The liquid has declined to accept service."));
        assertTrue(output.contains("[to Alex] Restraining Order served for "));
        assertTrue(output.contains("Alex has made the advancement [You Have Been Served]"));
        assertTrue(status().contains("4 tracked, 2 restrained"));
        // The given order is used up; the two crafted ones remain.
        assertEquals(List.of(2, 1), alex.getInventory().getContents().stream().map(ItemStack::getAmount).toList());
    }

    @Test
    void classicTracksWorkstationsUpToTheLimitAndMovesAJoinedChestWhole() throws Exception {
        // Classic mode with room for three workstation followers per player.
        fixture.write("StillBehindYou/config.yml", "mode: classic\nmodes:\n  classic:\n    maximum-followers-per-player: 3\n");
        join();
        // Stone is no workstation; the lit smoker and the two joined chest halves fill the three
        // places, leaving the furnace, placed last, past the limit.
        fixture.host.place(alex, "stone", 1, 64, 10);
        fixture.host.place(alex, "smoker[lit=true]", 0, 64, 10);
        fixture.host.place(alex, "chest", 3, 64, 12);
        fixture.host.place(alex, "chest", 4, 64, 12);
        fixture.host.place(alex, "furnace", 6, 64, 10);
        assertTrue(status().contains("3 workstation followers"), fixture.output());
        // Five dirt go into the half at x 3 to show that contents travel with the chest.
        fixture.host.container(alex.getWorld(), 3, 64, 12).addItem(new ItemStack(Material.DIRT, 5));
        fixture.turn(alex, "world", 180);
        fixture.server.tick(40);
        final String blocks = fixture.blocks("world");
        // The joined chest arrives whole: its right half holds the dirt and its left half is
        // empty.
        assertTrue(blocks.contains("minecraft:chest[type=right] [5 DIRT]") && blocks.contains("minecraft:chest[type=left] []"),
            blocks);
        // The stone and the furnace were never followers, so both stay where they were placed.
        assertTrue(blocks.contains("1 64 10 minecraft:stone") && blocks.contains("6 64 10 minecraft:furnace"), blocks);
        assertTrue(!blocks.contains("64 12 minecraft:chest") && !blocks.contains("0 64 10 minecraft:smoker"), blocks);
        assertTrue(fixture.output().contains("Alex has made the advancement [Moving Company]"));
        assertTrue(fixture.output().contains("Alex has made the advancement [Dinner To Go]"));
    }

    @Test
    void ownedCountsGrantTheirAdvancements() throws Exception {
        join();
        // Eight planks in a row, all owned by Alex.
        for (int x = 0; x < 8; x++) {
            fixture.host.place(alex, "oak_planks", x, 64, 20);
        }
        // Eight placements reach Office Party but not Corporate Retreat.
        assertTrue(fixture.output().contains("Alex has made the advancement [Office Party]"));
        assertTrue(!fixture.output().contains("[Corporate Retreat]"));
    }
}
