/*
 * Exposes Bukkit task scheduling through static methods that each hand their arguments unchanged
 * to the matching method of BukkitTaskScheduler and return its result, with no state of their own.
 * The repeating variants return an int task id, which callers later pass to cancelTask or
 * isTaskActive to stop or query that task. Entity and location variants bind work to a given
 * entity or location, and isFolia reports which server scheduler model is in use.
 */
package com.evvalia.core.utils.bukkit;

import com.evvalia.plugins.platform.bukkit.resources.BukkitTaskScheduler;

import org.bukkit.Location;
import org.bukkit.entity.Entity;
import org.bukkit.plugin.Plugin;

/**
 * Utility class for task scheduling.
 * This class provides methods to schedule asynchronous and synchronous tasks,
 * both immediately and with delays.
 */
@Deprecated
public final class TaskSchedulerUtils {

    /**
     * Private so the class is used only through its static methods and never instantiated.
     */
    private TaskSchedulerUtils() {}

    /**
     * Checks if the server is running Folia.
     *
     * @return true if running Folia
     */
    public static boolean isFolia() {
        // Delegates the platform check, so this answer always matches the one BukkitTaskScheduler
        // uses when choosing how to schedule.
        return BukkitTaskScheduler.isFolia();
    }

    public static void runAsync(Plugin plugin, Runnable runnable) {
        BukkitTaskScheduler.runAsync(plugin, runnable);
    }

    public static void runSync(Plugin plugin, Runnable runnable) {
        BukkitTaskScheduler.runSync(plugin, runnable);
    }

    public static void runDelayed(Plugin plugin, Runnable runnable, long delay) {
        BukkitTaskScheduler.runDelayed(plugin, runnable, delay);
    }

    public static void runDelayedAsync(Plugin plugin, Runnable runnable, long delay) {
        BukkitTaskScheduler.runDelayedAsync(plugin, runnable, delay);
    }

    /**
     * The returned id is the handle for this repeating task; keep it if the task must be cancelled
     * later.
     */
    public static int runRepeatingAsync(Plugin plugin, Runnable runnable, long delay, long period) {
        return BukkitTaskScheduler.runRepeatingAsync(plugin, runnable, delay, period);
    }

    public static int runRepeatingSync(Plugin plugin, Runnable runnable, long delay, long period) {
        return BukkitTaskScheduler.runRepeatingSync(plugin, runnable, delay, period);
    }

    /**
     * Hands the entity through, so the task is scheduled against that entity rather than globally.
     */
    public static void runAtEntity(Plugin plugin, Entity entity, Runnable runnable) {
        BukkitTaskScheduler.runAtEntity(plugin, entity, runnable);
    }

    public static void runDelayedAtEntity(Plugin plugin, Entity entity, Runnable runnable, long delay) {
        BukkitTaskScheduler.runDelayedAtEntity(plugin, entity, runnable, delay);
    }

    /**
     * Combines entity binding with the repeating schedule; delay and period pass through
     * unchanged.
     */
    public static int runRepeatingAtEntity(Plugin plugin, Entity entity, Runnable runnable, long delay, long period) {
        return BukkitTaskScheduler.runRepeatingAtEntity(plugin, entity, runnable, delay, period);
    }

    /**
     * Schedules against the given location instead of a global or entity context.
     */
    public static void runAtLocation(Plugin plugin, Location location, Runnable runnable) {
        BukkitTaskScheduler.runAtLocation(plugin, location, runnable);
    }

    public static void runDelayedAtLocation(Plugin plugin, Location location, Runnable runnable, long delay) {
        BukkitTaskScheduler.runDelayedAtLocation(plugin, location, runnable, delay);
    }

    public static int runRepeatingAtLocation(Plugin plugin, Location location, Runnable runnable, long delay, long period) {
        return BukkitTaskScheduler.runRepeatingAtLocation(plugin, location, runnable, delay, period);
    }

    /**
     * Expects an id from one of the repeating methods.
     */
    public static void cancelTask(int taskId) {
        BukkitTaskScheduler.cancelTask(taskId);
    }

    /**
     * Lets callers check an id from a repeating method before acting on it.
     */
    public static boolean isTaskActive(int taskId) {
        return BukkitTaskScheduler.isTaskActive(taskId);
    }

}
