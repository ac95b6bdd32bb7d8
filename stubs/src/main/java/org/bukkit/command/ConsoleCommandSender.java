// Stand-in for the game server's API: the server console, which holds every permission.
package org.bukkit.command;

import org.bukkit.ChatColor;
import org.bukkit.Server;

public final class ConsoleCommandSender implements CommandSender {
    private final Server server;

    public ConsoleCommandSender(final Server server) {
        this.server = server;
    }

    @Override
    public String getName() {
        return "CONSOLE";
    }

    @Override
    public void sendMessage(final String message) {
        server.print(ChatColor.stripColor(message));
    }

    @Override
    public boolean hasPermission(final String node) {
        return true;
    }
}
