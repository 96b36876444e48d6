// Stand-in for the Paper API, written for the ZalsaRex plugin; not Paper.
package org.bukkit.event;

/** Handlers are called from LOWEST to MONITOR. */
public enum EventPriority {
    LOWEST, LOW, NORMAL, HIGH, HIGHEST, MONITOR
}
