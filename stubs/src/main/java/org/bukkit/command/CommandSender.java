// Stand-in for the Paper API, written for the ZalsaRex plugin; not Paper.
package org.bukkit.command;

public interface CommandSender {
    void sendMessage(String message);

    boolean hasPermission(String name);

    String getName();
}
