// Stand-in for the Paper API, written for the ZalsaRex plugin; not Paper.
package org.bukkit.entity;

import org.bukkit.FluidCollisionMode;
import org.bukkit.util.RayTraceResult;

public interface LivingEntity extends Entity {
    RayTraceResult rayTraceBlocks(double maxDistance, FluidCollisionMode fluidCollisionMode);
}
