// Stand-in for the Paper API, written for the ZalsaRex plugin; not Paper.
package org.bukkit.event;

public abstract class Event {
    public String getEventName() {
        return getClass().getSimpleName();
    }
}
