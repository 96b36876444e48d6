package com.zalsarex.util;

import java.util.function.Consumer;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.entity.Entity;
import org.bukkit.plugin.Plugin;

/**
 * Runs a task on the thread that owns an entity or a location. On Paper and Spigot that is the main
 * thread, on the next tick; on Folia the entity's scheduler or the region scheduler, reached by
 * reflection so this class still loads where the Folia API is absent.
 */
public final class SchedulerUtil {

    private static final boolean FOLIA = classExists("io.papermc.paper.threadedregions.RegionizedServer");

    private SchedulerUtil() {
    }

    private static boolean classExists(String name) {
        try {
            Class.forName(name);
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }

    public static boolean isFolia() {
        return FOLIA;
    }

    public static void runForEntity(Plugin plugin, Entity entity, Runnable task) {
        if (!FOLIA) {
            Bukkit.getScheduler().runTask(plugin, task);
            return;
        }
        try {
            Object scheduler = entity.getClass().getMethod("getScheduler").invoke(entity);
            scheduler.getClass().getMethod("run", Plugin.class, Consumer.class, Runnable.class)
                    .invoke(scheduler, plugin, (Consumer<Object>) t -> task.run(), null);
        } catch (Exception e) {
            plugin.getLogger().warning("Failed to schedule entity task: " + e.getMessage());
        }
    }

    public static void runAtLocation(Plugin plugin, Location location, Runnable task) {
        if (!FOLIA) {
            Bukkit.getScheduler().runTask(plugin, task);
            return;
        }
        try {
            Object scheduler = Bukkit.getServer().getClass().getMethod("getRegionScheduler")
                    .invoke(Bukkit.getServer());
            scheduler.getClass().getMethod("run", Plugin.class, Location.class, Consumer.class)
                    .invoke(scheduler, plugin, location, (Consumer<Object>) t -> task.run());
        } catch (Exception e) {
            plugin.getLogger().warning("Failed to schedule region task: " + e.getMessage());
        }
    }
}
