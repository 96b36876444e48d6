// Stand-in for the GriefPrevention plugin, written for the ZalsaRex plugin: only what its protection check looks up.
package me.ryanhamshire.GriefPrevention;

import org.bukkit.plugin.java.JavaPlugin;

public class GriefPrevention extends JavaPlugin {
    private static GriefPrevention instance;
    private final DataStore dataStore = new DataStore();

    public GriefPrevention() {
        instance = this;
    }

    public static GriefPrevention instance() {
        return instance;
    }

    public DataStore getDataStore() {
        return dataStore;
    }
}
