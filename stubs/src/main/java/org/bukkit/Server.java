// Stand-in for the Paper API, written for the ZalsaRex plugin; not Paper.
package org.bukkit;

import com.destroystokyo.paper.profile.PlayerProfile;
import java.util.Collection;
import java.util.UUID;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.plugin.PluginManager;
import org.bukkit.scheduler.BukkitScheduler;

public interface Server {
    PluginManager getPluginManager();

    BukkitScheduler getScheduler();

    Collection<? extends Player> getOnlinePlayers();

    Player getPlayer(String name);

    Inventory createInventory(InventoryHolder owner, int size, String title);

    PlayerProfile createProfile(UUID uuid);
}
