// Stand-in for the game server's console: starts the stand-in server in the current folder, loads
// every jar in plugins/, and reads console lines from standard input until `stop` or the end.
// Besides commands as the console types them, one short verb stands for each thing a player or the
// world does; player verbs name the player.
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;

import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.block.BlockFace;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

public final class Console {
    static final String HELP = "Verbs: tick N | join P | op P | deop P | gamemode P survival|creative"
        + " | tp P WORLD X Y Z [YAW PITCH] | give P MATERIAL [N] | hold P SLOT | craft P MATERIAL..."
        + " | place P BLOCK X Y Z | bucket P X Y Z FACE | break P X Y Z | use P X Y Z | open P X Y Z"
        + " | close P | put WORLD X Y Z MATERIAL [N] | push WORLD X Y Z FACE | pull WORLD X Y Z FACE"
        + " | blocks WORLD | as P COMMAND... | tab P|console PARTIAL, the command line so far"
        + " (tab Alex stillbehindyou r) | stop; anything else is a console command";

    private Console() {}

    public static void main(final String[] args) throws IOException {
        final Server server = new Server(new File("."), System.out);
        final File[] jars = server.getPluginsFolder().listFiles((folder, name) -> name.endsWith(".jar"));
        // One jar without plugin.yml, or with a main class that cannot be created, ends the start
        // with its IOException, where a Bukkit server logs it and loads the rest.
        for (final File jar : jars == null ? new File[0] : jars) {
            server.getPluginManager().loadPlugin(jar);
        }
        final Host host = new Host(server);
        final BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while ((line = in.readLine()) != null && !line.trim().equals("stop")) {
            if (!line.isBlank()) {
                server.print("> " + line.trim());
                run(server, host, line);
            }
        }
        server.print("Stopping the server");
        server.shutdown();
    }

    private static Player player(final Server server, final String name) {
        final Player player = server.getPlayer(name);
        if (player == null) {
            throw new IllegalArgumentException("No player named " + name);
        }
        return player;
    }

    private static World world(final Server server, final String name) {
        final World world = server.getWorld(name);
        if (world == null) {
            throw new IllegalArgumentException("No world named " + name);
        }
        return world;
    }

    private static int number(final String[] words, final int index) {
        return Integer.parseInt(words[index]);
    }

    private static Material material(final String name) {
        final Material material = Material.matchMaterial(name);
        if (material == null) {
            throw new IllegalArgumentException("Unknown material " + name);
        }
        return material;
    }

    /** One console line. */
    static void run(final Server server, final Host host, final String line) {
        final String[] w = line.trim().split("\\s+");
        try {
            // Unlike a real server console, a line whose first word is a verb here never reaches
            // dispatchCommand. Commands named tick, give, tp, op, help and the like cannot be
            // typed as console commands; as sends them for a player.
            switch (w[0]) {
                case "tick" -> server.tick(number(w, 1));
                case "join" -> server.join(w[1]);
                case "op", "deop" -> player(server, w[1]).setOp(w[0].equals("op"));
                case "gamemode" -> player(server, w[1]).setGameMode(GameMode.valueOf(w[2].toUpperCase()));
                case "tp" -> {
                    player(server, w[1]).teleport(new Location(world(server, w[2]), Double.parseDouble(w[3]), Double.parseDouble(w[4]),
                        Double.parseDouble(w[5]), w.length > 6 ? Float.parseFloat(w[6]) : 0F,
                        w.length > 7 ? Float.parseFloat(w[7]) : 0F));
                }
                case "give" -> player(server, w[1]).getInventory().addItem(
                    new ItemStack(material(w[2]), w.length > 3 ? number(w, 3) : 1));
                case "hold" -> {
                    final Player player = player(server, w[1]);
                    player.getInventory().setHeldItemSlot(number(w, 2));
                    server.print(player.getName() + " holds " + player.getInventory().getItemInMainHand());
                }
                case "craft" -> server.print(w[1] + " crafted " + host.craft(player(server, w[1]),
                    Arrays.stream(w, 2, w.length).map(Console::material).toList()));
                case "place" -> host.place(player(server, w[1]), w[2], number(w, 3), number(w, 4), number(w, 5));
                case "bucket" -> host.bucket(player(server, w[1]), number(w, 2), number(w, 3), number(w, 4),
                    BlockFace.valueOf(w[5].toUpperCase()));
                case "break" -> host.breakBlock(player(server, w[1]), number(w, 2), number(w, 3), number(w, 4));
                case "use" -> host.use(player(server, w[1]), number(w, 2), number(w, 3), number(w, 4));
                case "open" -> {
                    final Player player = player(server, w[1]);
                    player.openInventory(host.container(player.getWorld(), number(w, 2), number(w, 3), number(w, 4)));
                }
                case "close" -> player(server, w[1]).closeInventory();
                case "put" -> host.container(world(server, w[1]), number(w, 2), number(w, 3), number(w, 4))
                    .addItem(new ItemStack(material(w[5]), w.length > 6 ? number(w, 6) : 1));
                case "push", "pull" -> host.piston(world(server, w[1]), number(w, 2), number(w, 3), number(w, 4),
                    BlockFace.valueOf(w[5].toUpperCase()), w[0].equals("push"));
                case "blocks" -> host.blocks(world(server, w[1])).forEach(server::print);
                case "as" -> server.dispatchCommand(player(server, w[1]), String.join(" ", List.of(w).subList(2, w.length)));
                case "tab" -> {
                    final CommandSender sender = w[1].equals("console") ? server.getConsoleSender() : player(server, w[1]);
                    server.print(String.valueOf(server.tabComplete(sender, line.replaceFirst("^\\s*tab\\s+\\S+\\s+", ""))));
                }
                case "help" -> server.print(HELP);
                default -> server.dispatchCommand(server.getConsoleSender(), line.trim());
            }
        } catch (final RuntimeException bad) {
            server.print("Could not run that line (" + bad.getMessage() + "). " + HELP);
        }
    }
}
