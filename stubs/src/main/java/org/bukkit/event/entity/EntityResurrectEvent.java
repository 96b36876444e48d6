// Stand-in for the Paper API, written for the ZalsaRex plugin; not Paper.
package org.bukkit.event.entity;

import org.bukkit.entity.LivingEntity;
import org.bukkit.event.CancellableEvent;

/** Fired on lethal damage; the server fires it cancelled when no hand holds a totem of undying. */
public class EntityResurrectEvent extends CancellableEvent {
    private final LivingEntity entity;

    public EntityResurrectEvent(LivingEntity entity) {
        this.entity = entity;
    }

    public LivingEntity getEntity() {
        return entity;
    }
}
