// Stand-in for the Paper API, written for the ZalsaRex plugin; not Paper.
package org.bukkit.configuration;

import java.util.List;
import java.util.Set;

public interface ConfigurationSection {
    Set<String> getKeys(boolean deep);

    ConfigurationSection getConfigurationSection(String path);

    ConfigurationSection createSection(String path);

    boolean getBoolean(String path, boolean def);

    int getInt(String path, int def);

    String getString(String path, String def);

    List<String> getStringList(String path);
}
