// Stand-in for the Paper API, written for the ZalsaRex plugin; not Paper.
package org.bukkit.command;

public interface CommandExecutor {
    boolean onCommand(CommandSender sender, Command command, String label, String[] args);
}
