// Stand-in for the Paper API, written for the ZalsaRex plugin; not Paper.
package org.bukkit.command;

import java.util.List;
import org.bukkit.plugin.Plugin;

/** A plugin.yml command: hands execution and tab completion to what the plugin sets. */
public final class PluginCommand extends Command {
    private final Plugin owner;
    private final String usage;
    private CommandExecutor executor;
    private TabCompleter completer;

    public PluginCommand(String usage, Plugin owner) {
        this.usage = usage;
        this.owner = owner;
    }

    public void setExecutor(CommandExecutor executor) {
        this.executor = executor;
    }

    public void setTabCompleter(TabCompleter completer) {
        this.completer = completer;
    }

    @Override
    public boolean execute(CommandSender sender, String label, String[] args) {
        if (!owner.isEnabled() || executor == null) {
            sender.sendMessage("Unknown command. Type \"/help\" for help.");
        } else if (!executor.onCommand(sender, this, label, args) && usage != null) {
            sender.sendMessage(usage.replace("<command>", label));
        }
        return true;
    }

    public List<String> tabComplete(CommandSender sender, String alias, String[] args) {
        return completer == null ? List.of() : completer.onTabComplete(sender, this, alias, args);
    }
}
