// Stand-in for the Paper server, written for the ZalsaRex plugin; not Paper.
package standin;

import org.bukkit.command.CommandSender;

/** The server console as a command sender: it has every permission. */
public class ConsoleSender implements CommandSender {
    private final StandInServer server;

    public ConsoleSender(StandInServer server) {
        this.server = server;
    }

    @Override
    public void sendMessage(String message) {
        server.print("[console] " + message);
    }

    @Override
    public boolean hasPermission(String name) {
        return true;
    }

    @Override
    public String getName() {
        return "CONSOLE";
    }
}
