/*
 * Checks each rule through the one class that holds it: mode name parsing, clamping in
 * PursuitSettings, TrackedStore moves, replacement, restraint and YAML round trip, TrackingFiles'
 * choice of ledger and legacy import, Formation slots, GroupResolver membership, and BlockMover's
 * all-or-nothing moves. Most tests build their objects directly. Tests that need blocks create a
 * ServerFixture but never start the plugin; they place blocks through its host and track them by
 * hand with the place helper. Owners, groups and worlds are random UUIDs, so only their equality
 * matters.
 */
package com.zalbenor.stillbehindyou.paper;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zalbenor.stillbehindyou.paper.model.BlockKey;
import com.zalbenor.stillbehindyou.paper.model.TrackedBlock;
import com.zalbenor.stillbehindyou.paper.model.TrackedStore;

import java.io.File;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The rules that live in one class each, checked through that class. */
class RulesTest {
    /**
     * One owner for every store record, so ownerCount can be checked.
     */
    private static final UUID OWNER = UUID.randomUUID();

    @TempDir
    File root;

    @Test
    void modeNamesParseLooselyAndUnknownOnesAreRefused() {
        // Case, surrounding spaces, underscores and a missing hyphen are all tolerated, and chaos
        // and Everything are accepted as further names for placed pursuit.
        for (final String name : List.of(" Placed_Pursuit ", "PLACEDPURSUIT", "chaos", "Everything")) {
            assertEquals(PursuitMode.PLACED_PURSUIT, PursuitMode.parse(name));
        }
        assertEquals(PursuitMode.CLASSIC, PursuitMode.parse("Classic"));
        // A null name falls back to placed pursuit.
        assertEquals(PursuitMode.PLACED_PURSUIT, PursuitMode.parse(null));
        // A space inside the name is refused, and the message names both accepted spellings.
        assertEquals("Unknown mode 'placed pursuit'. Expected 'placed-pursuit' or 'classic'.",
            assertThrows(IllegalArgumentException.class, () -> PursuitMode.parse("placed pursuit")).getMessage());
    }

    @Test
    void settingsAreClampedAndClassicUsesOneLimit() {
        // Only out-of-range values are set, and the same config is read once for each mode.
        final YamlConfiguration config = new YamlConfiguration();
        config.set("movement.interval-ticks", 1);
        config.set("movement.still-distance-blocks", 99);
        config.set("movement.max-watch-distance", 500.0);
        config.set("modes.placed-pursuit.groups-per-player-pass", -3);
        config.set("restraining-order.minimum-days", 15);
        config.set("restraining-order.maximum-days", 10);
        config.set("restraining-order.maximum-stored-days", 5);
        config.set("modes.classic.maximum-followers-per-player", 7);
        config.set("modes.classic.play-sounds", false);
        final PursuitSettings placed = PursuitSettings.from(config, PursuitMode.PLACED_PURSUIT);
        // Worked clamps: interval 1 rises to 2, still distance 99 falls to 16, groups -3 rise to
        // 0, and the minimum of 15 days lifts the maximum from 10 and the stored cap from 5 to 15;
        // unset keys give a placement grace of 100 and four sounds per pass.
        assertEquals(List.of(2, 16, 0, 15, 15, 15, 100, 4), List.of(placed.intervalTicks(), placed.stillDistance(),
            placed.groupsPerPass(), placed.orderMinDays(), placed.orderMaxDays(), placed.orderMaxStoredDays(),
            placed.placementGraceTicks(), placed.maximumMovementSoundsPerPass()));
        // A watch distance of 500 is capped at 192.
        assertEquals(192.0, placed.maxWatchDistance());
        // In placed pursuit the follower limit is unbounded.
        assertEquals(Integer.MAX_VALUE, placed.maximumFollowersPerPlayer());
        final PursuitSettings classic = PursuitSettings.from(config, PursuitMode.CLASSIC);
        // Classic takes its candidate cap, group cap and follower limit all from
        // maximum-followers-per-player, has no placement grace, and allows no sounds while
        // play-sounds is false.
        assertEquals(List.of(7, 7, 7, 0, 0), List.of(classic.candidatesPerPass(), classic.groupsPerPass(),
            classic.maximumFollowersPerPlayer(), classic.maximumMovementSoundsPerPass(), classic.placementGraceTicks()));
        config.set("modes.classic.play-sounds", true);
        // With sounds on, the per-pass sound cap equals that same limit of 7.
        assertEquals(7, PursuitSettings.from(config, PursuitMode.CLASSIC).maximumMovementSoundsPerPass());
    }

    @Test
    void storeMovesReplacesAndRoundTrips() throws Exception {
        final UUID world = UUID.randomUUID();
        final UUID group = UUID.randomUUID();
        final BlockKey one = new BlockKey(world, 1, 64, 0);
        final BlockKey two = new BlockKey(world, 2, 64, 0);
        final BlockKey three = new BlockKey(world, 3, 64, 0);
        final TrackedStore store = new TrackedStore();
        // Two stones of one group at x 1 and x 2.
        final TrackedBlock a = store.track(OWNER, group, Material.STONE, one);
        final TrackedBlock b = store.track(OWNER, group, Material.STONE, two);
        final Map<TrackedBlock, BlockKey> chain = new LinkedHashMap<>();
        // a's destination is b's current cell, but because b moves in the same call, both records
        // survive, unlike the case below.
        chain.put(a, two);
        chain.put(b, three);
        store.movedAll(chain);
        assertSame(a, store.find(two));
        assertSame(b, store.find(three));
        assertNull(store.find(one));
        // A destination held by a block outside the move loses its record.
        final TrackedBlock c = store.track(OWNER, group, Material.DIRT, one);
        store.movedAll(Map.of(c, two));
        assertSame(c, store.find(two));
        // find also takes a record id; a's id no longer resolves.
        assertNull(store.find(a.id()));
        // Tracking an occupied key replaces the record there.
        final TrackedBlock d = store.track(OWNER, group, Material.GLASS, three);
        assertNull(store.find(b.id()));
        // a and b were displaced, so only c and d remain for OWNER.
        assertEquals(2, store.ownerCount(OWNER));
        store.advanceClock(50);
        // With the clock at 50, a restraint ending at 50 counts as expired, so clearExpired
        // reports a change.
        store.restrainUntil(c, 50);
        assertTrue(store.clearExpired(c));
        // d is restrained until 900, well past the clock.
        store.restrainUntil(d, 900);

        final File file = new File(root, "tracked.yml");
        store.save(file);
        final YamlConfiguration yaml = YamlConfiguration.loadConfiguration(file);
        final String row = "blocks." + d.id();
        // Two bad rows are added to the saved file, one whose owner is not a UUID and one with an
        // unknown material; load skips both and keeps the two saved records.
        yaml.set("blocks." + UUID.randomUUID(), Map.of("owner", "nobody", "world", world.toString(),
            "material", "minecraft:stone"));
        yaml.set("blocks." + UUID.randomUUID(), Map.of("owner", OWNER.toString(), "world", world.toString(),
            "material", "minecraft:unobtainium"));
        yaml.save(file);
        final TrackedStore loaded = TrackedStore.load(file);
        assertEquals(2, loaded.size());
        assertEquals(50, loaded.clock());
        assertEquals(900, loaded.find(three).restrainedUntil());
        // c's cleared restraint stays cleared after the round trip.
        assertFalse(loaded.find(two).isRestrained(0));
        // d was the last record tracked, so its sequence plus one is what the next track receives
        // after loading, which shows the counter is restored.
        assertEquals(yaml.getLong(row + ".sequence") + 1, loaded.track(OWNER, group, Material.SAND, one).sequence());
    }

    @Test
    void trackingFilesPreferTheModesOwnThenLegacyInOrder() throws Exception {
        // data is this plugin's folder; classic is the folder of the separate classic plugin.
        final File data = new File(root, "plugins/StillBehindYou");
        final File classic = new File(root, "plugins/StillBehindYouClassic");
        // With nothing to import, prepare names tracked-classic.yml and does not create the
        // folder.
        assertEquals(new File(data, "tracked-classic.yml"), TrackingFiles.prepare(data, PursuitMode.CLASSIC));
        assertFalse(data.exists());
        Files.createDirectories(classic.toPath());
        Files.writeString(new File(classic, "followers.yml").toPath(), "classic plugin");
        Files.createDirectories(data.toPath());
        Files.writeString(new File(data, "followers.yml").toPath(), "local");
        // Both legacy files exist, and the one in this plugin's own folder wins.
        assertEquals("local", Files.readString(TrackingFiles.prepare(data, PursuitMode.CLASSIC).toPath()));
        Files.writeString(new File(data, "followers.yml").toPath(), "newer");
        // The mode's own file now exists and is returned as it is, so a later change to the legacy
        // file is not copied.
        assertEquals("local", Files.readString(TrackingFiles.prepare(data, PursuitMode.CLASSIC).toPath()));

        Files.writeString(new File(classic, "config.yml").toPath(), "mode: classic");
        // An empty placed-blocks.yml marks an older placed install, and it stops the classic
        // config from being imported.
        Files.writeString(new File(data, "placed-blocks.yml").toPath(), "");
        assertFalse(TrackingFiles.importLegacyClassicConfig(data));
        Files.delete(new File(data, "placed-blocks.yml").toPath());
        // Without it the classic config is imported, and a second call returns false.
        assertTrue(TrackingFiles.importLegacyClassicConfig(data));
        assertFalse(TrackingFiles.importLegacyClassicConfig(data));
    }

    @Test
    void formationSlotsLieBehindThePlayerInRows() {
        // The fixture is never started; its server only supplies a player to turn.
        final ServerFixture fixture = new ServerFixture(root);
        final Player player = fixture.server.join("Alex");
        // Expected x,z pairs for slots 0 to 5: one slot four blocks behind, then two five behind
        // and two apart, then three six behind and two apart.
        final Map<Float, String> expected = Map.of(
            0F, "0,-4 1,-5 -1,-5 2,-6 0,-6 -2,-6",
            90F, "4,0 5,1 5,-1 6,2 6,0 6,-2",
            180F, "0,4 -1,5 1,5 -2,6 0,6 2,6",
            270F, "-4,0 -5,-1 -5,1 -6,-2 -6,0 -6,2",
            -100F, "-4,0 -5,-1 -5,1 -6,-2 -6,0 -6,2");
        expected.forEach((yaw, slots) -> {
            fixture.turn(player, "world", yaw);
            assertEquals(slots, IntStream.range(0, 6).mapToObj(index -> Formation.target(player, index, 3))
                .map(at -> at.getBlockX() + "," + at.getBlockZ()).collect(Collectors.joining(" ")), "yaw " + yaw);
        });
    }

    @Test
    void groupsTakeAChestPartnerAndLooseAttachmentsOfTheSameOwner() {
        final ServerFixture fixture = new ServerFixture(root);
        final Player alex = fixture.server.join("Alex");
        final TrackedStore store = new TrackedStore();
        final UUID elsewhere = UUID.randomUUID();
        final TrackedBlock left = place(fixture, store, alex, "chest", 0, 64, 10, UUID.randomUUID());
        // The chests sit side by side in different groups, so only their join can put right with
        // left.
        final TrackedBlock right = place(fixture, store, alex, "chest", 1, 64, 10, elsewhere);
        // The partner's own group, the table and the single chest beside them stay out.
        place(fixture, store, alex, "stone", 9, 64, 9, elsewhere);
        place(fixture, store, alex, "crafting_table", 2, 64, 10, UUID.randomUUID());
        place(fixture, store, alex, "chest", -1, 64, 10, UUID.randomUUID());
        // Resolving from left in classic yields left and its partner only.
        assertEquals(List.of(left, right), new GroupResolver().resolve(left, store, PursuitMode.CLASSIC));

        final UUID loose = UUID.randomUUID();
        final TrackedBlock stone = place(fixture, store, alex, "stone", 5, 64, 12, UUID.randomUUID());
        final TrackedBlock far = place(fixture, store, alex, "stone", 9, 64, 20, loose);
        // far and flower share the loose group, and the flower sits on top of the stone.
        final TrackedBlock flower = place(fixture, store, alex, "cornflower", 5, 65, 12, loose);
        // Bob's flower touches the stone from the side but has another owner.
        place(fixture, store, fixture.server.join("Bob"), "cornflower", 5, 64, 13, UUID.randomUUID());
        // The flower rests on the stone and has the same owner, so it joins and brings far, its
        // group mate, while Bob's flower stays out.
        assertEquals(List.of(stone, far, flower), new GroupResolver().resolve(stone, store, PursuitMode.PLACED_PURSUIT));
    }

    /**
     * Places through the host and tracks the block under the material the world then reports,
     * keyed in the player's world.
     */
    private static TrackedBlock place(final ServerFixture fixture, final TrackedStore store, final Player player,
            final String block, final int x, final int y, final int z, final UUID group) {
        fixture.host.place(player, block, x, y, z);
        return store.track(player.getUniqueId(), group, player.getWorld().getBlockAt(x, y, z).getType(),
            new BlockKey(player.getWorld().getUID(), x, y, z));
    }

    @Test
    void movesAreAllOrNothing() {
        final ServerFixture fixture = new ServerFixture(root);
        final Player alex = fixture.server.join("Alex");
        final World world = alex.getWorld();
        final TrackedStore store = new TrackedStore();
        final UUID group = UUID.randomUUID();
        final List<TrackedBlock> row = List.of(place(fixture, store, alex, "stone", 0, 64, 10, group),
            place(fixture, store, alex, "glass", 1, 64, 10, group));
        // The dirt blocks any target whose cells include x 5.
        fixture.host.place(alex, "dirt", 5, 64, 10);
        final PursuitSettings settings = PursuitSettings.from(new YamlConfiguration(), PursuitMode.PLACED_PURSUIT);
        final BlockMover mover = new BlockMover();
        // A zero budget makes tryAcquire always return false, so no move here plays a sound.
        final MovementSoundBudget quiet = new MovementSoundBudget(0);
        // A border of size 30 around the default centre ends at x 15.
        world.getWorldBorder().setSize(30);
        // Target 4 64 10 would put the glass onto the dirt at x 5, and target 15 64 10 would put
        // it at x 16, past the border.
        for (final Location refused : List.of(new Location(world, 4, 64, 10), new Location(world, 0, 64, 0),
                new Location(world, 15, 64, 10))) {
            assertFalse(mover.move(row, refused, store, PursuitMode.PLACED_PURSUIT, settings, quiet));
        }
        // Every refusal left both the world and the store unchanged.
        assertEquals("0 64 10 minecraft:stone\n1 64 10 minecraft:glass\n5 64 10 minecraft:dirt", fixture.blocks("world"));
        assertEquals(0, row.get(0).key().x());
        // Water replaced at the far end comes back when the moved row would float.
        world.getBlockAt(1, 70, 10).setType(Material.WATER);
        final TrackedBlock flower = place(fixture, store, alex, "cornflower", 7, 64, 12, UUID.randomUUID());
        // The flower's move is refused, and the water cleared at the target is put back.
        assertFalse(mover.move(List.of(flower), new Location(world, 1, 70, 10), store, PursuitMode.PLACED_PURSUIT,
            settings, quiet));
        assertTrue(fixture.blocks("world").contains("1 70 10 minecraft:water") && fixture.blocks("world").contains("7 64 12 minecraft:cornflower"));
        // One step east overlaps the row's own cells, and the whole row moves.
        assertTrue(mover.move(row, new Location(world, 1, 64, 10), store, PursuitMode.PLACED_PURSUIT, settings, quiet));
        // x 0 is now empty, and the store finds the stone at x 1 and the glass at x 2.
        assertFalse(fixture.blocks("world").contains("0 64 10 "));
        assertEquals(List.of(row.get(0), row.get(1)), List.of(store.find(new BlockKey(world.getUID(), 1, 64, 10)),
            store.find(new BlockKey(world.getUID(), 2, 64, 10))));
        assertTrue(fixture.blocks("world").contains("2 64 10 minecraft:glass"));
    }
}
