// Stand-in for the game server's API: a command's name and usage line.
package org.bukkit.command;

public class Command {
    private final String name;
    private final String usage;

    protected Command(final String name, final String usage) {
        this.name = name;
        this.usage = usage;
    }

    public String getName() {
        return name;
    }

    public String getUsage() {
        return usage;
    }
}
