// Stand-in for the Paper API, written for the ZalsaRex plugin; not Paper.
package org.bukkit.entity;

import java.util.UUID;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.command.CommandSender;

public interface Entity extends CommandSender {
    UUID getUniqueId();

    Location getLocation();

    World getWorld();
}
