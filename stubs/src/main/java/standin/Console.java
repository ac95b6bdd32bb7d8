// Stand-in for the game server's console: starts the stand-in server in the current folder, loads
// every jar in plugins/, and reads console lines from standard input until `stop` or the end.
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import org.bukkit.Server;

public final class Console {
    private Console() {}

    public static void main(final String[] args) throws IOException {
        final Server server = new Server(new File("."), System.out);
        final File[] jars = server.getPluginsFolder().listFiles((folder, name) -> name.endsWith(".jar"));
        for (final File jar : jars == null ? new File[0] : jars) {
            server.getPluginManager().loadPlugin(jar);
        }
        final BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while ((line = in.readLine()) != null && !line.trim().equals("stop")) {
            if (!line.isBlank()) {
                server.print("> " + line.trim());
                run(server, line.trim().split("\\s+"));
            }
        }
        server.print("Stopping the server");
        server.shutdown();
    }

    /** One console line: `tick N`, or a command as the console types it. */
    static void run(final Server server, final String[] words) {
        try {
            if (words[0].equals("tick")) {
                server.tick(Integer.parseInt(words[1]));
            } else {
                server.dispatchCommand(server.getConsoleSender(), String.join(" ", Arrays.asList(words)));
            }
        } catch (final RuntimeException bad) {
            server.print("Could not run that line: " + bad);
        }
    }
}
