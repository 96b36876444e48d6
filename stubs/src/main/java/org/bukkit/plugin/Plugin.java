// Stand-in for the Paper API, written for the ZalsaRex plugin; not Paper.
package org.bukkit.plugin;

import java.util.logging.Logger;

public interface Plugin {
    String getName();

    boolean isEnabled();

    Logger getLogger();
}
