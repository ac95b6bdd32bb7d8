package com.zalbenor.stillbehindyou.paper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.bukkit.Location;
import org.bukkit.Server;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

import standin.Host;

/**
 * The stand-in server in a temporary folder, loading the plugin from the classpath as it would
 * from the jar, with everything it prints kept for the test to read.
 */
final class ServerFixture {
    final File root;
    final Server server;
    final Host host;
    private final ByteArrayOutputStream output = new ByteArrayOutputStream();
    PlacedPursuitPlugin plugin;

    ServerFixture(final File root) {
        this.root = root;
        this.server = new Server(root, new PrintStream(output, true, StandardCharsets.UTF_8));
        this.host = new Host(server);
    }

    PlacedPursuitPlugin start() throws IOException {
        plugin = (PlacedPursuitPlugin) server.getPluginManager().loadPlugin(getClass().getClassLoader());
        return plugin;
    }

    /** A fresh server on the same folder, as after a restart. */
    ServerFixture restart() throws IOException {
        server.shutdown();
        final ServerFixture next = new ServerFixture(root);
        next.start();
        return next;
    }

    String output() {
        return output.toString(StandardCharsets.UTF_8);
    }

    /** What the command printed. */
    String run(final CommandSender sender, final String line) {
        final int from = output.size();
        server.dispatchCommand(sender, line);
        return output().substring(from);
    }

    String console(final String line) {
        return run(server.getConsoleSender(), line);
    }

    /** Joins a player at spawn, facing south (yaw 0) or any other yaw. */
    Player join(final String name, final float yaw) {
        final Player player = server.join(name);
        player.teleport(new Location(player.getWorld(), 0.5, 64, 0.5, yaw, 0));
        return player;
    }

    void turn(final Player player, final String world, final float yaw) {
        player.teleport(new Location(server.getWorld(world), 0.5, 64, 0.5, yaw, 0));
    }

    String blocks(final String world) {
        return String.join("\n", host.blocks(server.getWorld(world)));
    }

    File file(final String path) {
        return new File(root, "plugins/" + path);
    }

    String read(final String path) throws IOException {
        return Files.readString(file(path).toPath());
    }

    void write(final String path, final String text) throws IOException {
        Files.createDirectories(file(path).getParentFile().toPath());
        Files.writeString(file(path).toPath(), text);
    }
}
