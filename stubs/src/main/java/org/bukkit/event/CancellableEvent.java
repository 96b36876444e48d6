// Stand-in for the Paper API, written for the ZalsaRex plugin; not Paper.
package org.bukkit.event;

/** Base of the stand-in's cancellable events. */
public abstract class CancellableEvent extends Event implements Cancellable {
    private boolean cancelled;

    @Override
    public boolean isCancelled() {
        return cancelled;
    }

    @Override
    public void setCancelled(boolean cancel) {
        cancelled = cancel;
    }
}
