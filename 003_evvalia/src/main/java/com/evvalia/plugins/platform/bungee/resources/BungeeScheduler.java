/*
 * Wraps the BungeeCord TaskScheduler so that every task is registered under a single owning plugin
 * fixed at construction. The three constructors only differ in where that owner comes from. Each
 * method asks the global proxy for the scheduler at call time, and each returns the ScheduledTask
 * handle so it can be passed back to cancelSchedule.
 */
package com.evvalia.plugins.platform.bungee.resources;

import com.evvalia.core.platform.bungee.EvvaLiaHolder;
import com.evvalia.plugins.platform.bungee.loader.BungeeMemoryLoader;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import net.md_5.bungee.api.ProxyServer;
import net.md_5.bungee.api.plugin.Plugin;
import net.md_5.bungee.api.scheduler.ScheduledTask;
import net.md_5.bungee.api.scheduler.TaskScheduler;

public class BungeeScheduler {

    /**
     * Owner for every task scheduled by this instance; BungeeCord ties task cleanup to this
     * plugin.
     */
    private final Plugin plugin;

    public BungeeScheduler() {
        this.plugin = EvvaLiaHolder.getInstance();
    }

    public BungeeScheduler(BungeeMemoryLoader loader) {
        this.plugin = loader.getCorePlugin();
    }

    public BungeeScheduler(Plugin plugin) {
        this.plugin = plugin;
    }

    public ScheduledTask runAsync(Runnable task) {
        return ProxyServer.getInstance().getScheduler().runAsync(plugin, task);
    }

    /**
     * Schedules a single run after the delay. The returned handle is held in an AtomicReference
     * because the lambda is built before schedule returns it. After running, the task cancels
     * itself through that reference.
     */
    public ScheduledTask runTaskLater(Runnable task, long time, TimeUnit unit) {
        TaskScheduler scheduler = ProxyServer.getInstance().getScheduler();

        final AtomicReference<ScheduledTask> scheduledTask = new AtomicReference<>();

        scheduledTask.set(scheduler.schedule(plugin, () -> {
                    task.run();
                    ScheduledTask self = scheduledTask.get();
                    if (self != null) self.cancel();
                },
                time,
                unit
        ));

        return scheduledTask.get();
    }

    /**
     * Waits time units, then repeats every repeat units; for example 0, 20, SECONDS runs at once
     * and then every 20 seconds.
     */
    public ScheduledTask runTaskTimer(Runnable task, long time, long repeat, TimeUnit unit) {
        return ProxyServer.getInstance().getScheduler().schedule(plugin, task, time, repeat, unit);
    }

    /**
     * Delay and period are always in seconds: delay 5 and period 60 give a first run after 5 s and
     * then one every 60 s.
     */
    public ScheduledTask scheduleAsyncRepeatingTask(Runnable task, long delay, long period) {
        return ProxyServer.getInstance().getScheduler().schedule(plugin, new Runnable() {
            @Override
            public void run() {
                task.run();
            }
        }, delay, period, TimeUnit.SECONDS);
    }

    /**
     * The handle must not be null, since cancel is called on it directly.
     */
    public void cancelSchedule(ScheduledTask scheduledTask) {
        scheduledTask.cancel();
    }
}
