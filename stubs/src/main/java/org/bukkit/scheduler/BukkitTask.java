// Stand-in for the Paper API, written for the ZalsaRex plugin; not Paper.
package org.bukkit.scheduler;

public interface BukkitTask {
    void cancel();

    boolean isCancelled();
}
