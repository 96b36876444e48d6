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

/** Static access to the one running server. */
public final class Bukkit {
    private static Server server;

    private Bukkit() {
    }

    public static Server getServer() {
        return server;
    }

    /**
     * Unlike Bukkit, which refuses to replace a server once one is set, this stub replaces it on
     * every call.
     */
    public static void setServer(Server newServer) {
        server = newServer;
    }

    public static PluginManager getPluginManager() {
        return server.getPluginManager();
    }

    public static BukkitScheduler getScheduler() {
        return server.getScheduler();
    }

    public static Collection<? extends Player> getOnlinePlayers() {
        return server.getOnlinePlayers();
    }

    public static Inventory createInventory(InventoryHolder owner, int size, String title) {
        return server.createInventory(owner, size, title);
    }

    public static PlayerProfile createProfile(UUID uuid) {
        return server.createProfile(uuid);
    }
}
