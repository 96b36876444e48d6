// Stand-in for the Paper API, written for the ZalsaRex plugin; not Paper.
package org.bukkit.command;

public abstract class Command {
    public abstract boolean execute(CommandSender sender, String label, String[] args);
}
