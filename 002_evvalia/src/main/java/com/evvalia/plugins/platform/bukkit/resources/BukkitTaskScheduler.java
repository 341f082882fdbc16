/*
 * Lets callers schedule work the same way on both platforms, choosing Bukkit's scheduler or
 * Folia's schedulers once per JVM through FOLIA. Folia schedulers are fetched lazily through
 * reflection and kept in volatile fields. Reflected methods are cached by MethodKey, and failed
 * lookups are remembered so they are not retried. Repeating Folia tasks receive an int id from a
 * local counter mapped in FOLIA_TASKS, so cancelTask and isTaskActive accept ints on both
 * platforms. Folia's Consumer-based callbacks get the caller's Runnable through taskConsumer.
 */
package com.evvalia.plugins.platform.bukkit.resources;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Collections;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Consumer;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.entity.Entity;
import org.bukkit.plugin.Plugin;

/**
 * Small compatibility scheduler.
 * <p>
 * When the server is not running Folia, methods simply delegate to Bukkit.
 * When Folia is present, work is scheduled through GlobalRegionScheduler,
 * AsyncScheduler, EntityScheduler and RegionScheduler using reflection so this
 * class remains compatible with Bukkit/Paper/Spigot and Folia.
 */
public final class BukkitTaskScheduler {

    /**
     * Decided once at class load; hasClass catches Throwable, so a linkage error also counts as
     * not Folia.
     */
    private static final boolean FOLIA = hasClass("io.papermc.paper.threadedregions.RegionizedServer");
    /**
     * Only registerFoliaTask hands out these ids, starting at 1; it returns -1 when no task object
     * came back.
     */
    private static final AtomicInteger NEXT_TASK_ID = new AtomicInteger(1);
    /**
     * Entries leave this map through cancelTask, or once their task has ended and this is
     * noticed by isTaskActive or registerFoliaTask.
     */
    private static final Map<Integer, Object> FOLIA_TASKS = new ConcurrentHashMap<>();
    /**
     * Shared across threads; one entry per declaring type, name and parameter list.
     */
    private static final Map<MethodKey, Method> METHOD_CACHE = new ConcurrentHashMap<>();
    /**
     * Negative cache: a signature found missing is never looked up again.
     */
    private static final Set<MethodKey> MISSING_METHODS = Collections.newSetFromMap(new ConcurrentHashMap<>());

    private static final Runnable RETIRED_TASK = new Runnable() {
        @Override
        public void run() {
            // No-op callback used by Folia when an entity task target was retired.
        }
    };

    /**
     * Set without locking, so concurrent first calls may each do the reflective lookup, and the
     * last write stays.
     */
    private static volatile Object asyncScheduler;
    private static volatile Object globalRegionScheduler;
    private static volatile Object regionScheduler;

    private BukkitTaskScheduler() {}

    public static boolean isFolia() {
        return FOLIA;
    }

    public static void runAsync(Plugin plugin, Runnable runnable) {
        if (!FOLIA) {
            Bukkit.getScheduler().runTaskAsynchronously(plugin, runnable);
            return;
        }

        Object scheduler = getAsyncScheduler();
        // Folia's async runNow takes a Consumer that receives the task, so the Runnable is
        // wrapped.
        invoke(scheduler.getClass(), scheduler, "runNow", new Class[]{Plugin.class, Consumer.class}, plugin, taskConsumer(runnable));
    }

    public static void runSync(Plugin plugin, Runnable runnable) {
        if (!FOLIA) {
            Bukkit.getScheduler().runTask(plugin, runnable);
            return;
        }

        Object scheduler = getGlobalRegionScheduler();
        invoke(scheduler.getClass(), scheduler, "execute", new Class[]{Plugin.class, Runnable.class}, plugin, runnable);
    }

    public static void runDelayed(Plugin plugin, Runnable runnable, long delayTicks) {
        if (!FOLIA) {
            Bukkit.getScheduler().runTaskLater(plugin, runnable, delayTicks);
            return;
        }

        Object scheduler = getGlobalRegionScheduler();
        // A delay of 0 or less becomes 1 tick on Folia, so runDelayed(p, r, 0) runs after one
        // tick; the Bukkit branch passes delayTicks through unchanged.
        invoke(scheduler.getClass(), scheduler, "runDelayed",
                new Class[]{Plugin.class, Consumer.class, long.class},
                plugin, taskConsumer(runnable), Math.max(1L, delayTicks));
    }

    public static void runDelayedAsync(Plugin plugin, Runnable runnable, long delayTicks) {
        if (!FOLIA) {
            Bukkit.getScheduler().runTaskLaterAsynchronously(plugin, runnable, delayTicks);
            return;
        }

        Object scheduler = getAsyncScheduler();
        // The async scheduler counts wall-clock time, so ticks are converted at 50 ms each, e.g.
        // 20 ticks to 1000 ms; no minimum is applied here.
        invoke(scheduler.getClass(), scheduler, "runDelayed",
                new Class[]{Plugin.class, Consumer.class, long.class, TimeUnit.class},
                plugin, taskConsumer(runnable), ticksToMillis(delayTicks), TimeUnit.MILLISECONDS);
    }

    public static int runRepeatingAsync(Plugin plugin, Runnable runnable, long delayTicks, long intervalTicks) {
        if (!FOLIA) {
            // The Bukkit branch returns Bukkit's own task id, which cancelTask and isTaskActive
            // then pass back to Bukkit.
            return Bukkit.getScheduler().scheduleAsyncRepeatingTask(plugin, runnable, delayTicks, intervalTicks);
        }

        Object scheduler = getAsyncScheduler();
        Object task = invoke(scheduler.getClass(), scheduler, "runAtFixedRate",
                new Class[]{Plugin.class, Consumer.class, long.class, long.class, TimeUnit.class},
                plugin, taskConsumer(runnable), ticksToMillis(delayTicks), ticksToMillis(intervalTicks), TimeUnit.MILLISECONDS);
        // The id returned is the local counter value, not anything Folia assigned.
        return registerFoliaTask(task);
    }

    public static int runRepeatingSync(Plugin plugin, Runnable runnable, long delayTicks, long intervalTicks) {
        if (!FOLIA) {
            return Bukkit.getScheduler().scheduleSyncRepeatingTask(plugin, runnable, delayTicks, intervalTicks);
        }

        Object scheduler = getGlobalRegionScheduler();
        Object task = invoke(scheduler.getClass(), scheduler, "runAtFixedRate",
                new Class[]{Plugin.class, Consumer.class, long.class, long.class},
                plugin, taskConsumer(runnable), Math.max(1L, delayTicks), intervalTicks);
        return registerFoliaTask(task);
    }

    public static void runAtEntity(Plugin plugin, Entity entity, Runnable runnable) {
        // A null entity falls back to the global sync scheduler instead of failing.
        if (!FOLIA || entity == null) {
            runSync(plugin, runnable);
            return;
        }

        // Each entity has its own scheduler, fetched through the entity's runtime class.
        Object scheduler = invoke(entity.getClass(), entity, "getScheduler");
        // RETIRED_TASK fills the retired-callback slot.
        invoke(scheduler.getClass(), scheduler, "run",
                new Class[]{Plugin.class, Consumer.class, Runnable.class},
                plugin, taskConsumer(runnable), RETIRED_TASK);
    }

    public static void runDelayedAtEntity(Plugin plugin, Entity entity, Runnable runnable, long delayTicks) {
        if (!FOLIA || entity == null) {
            runDelayed(plugin, runnable, delayTicks);
            return;
        }

        Object scheduler = invoke(entity.getClass(), entity, "getScheduler");
        invoke(scheduler.getClass(), scheduler, "runDelayed",
                new Class[]{Plugin.class, Consumer.class, Runnable.class, long.class},
                plugin, taskConsumer(runnable), RETIRED_TASK, Math.max(1L, delayTicks));
    }

    public static int runRepeatingAtEntity(Plugin plugin, Entity entity, Runnable runnable, long delayTicks, long intervalTicks) {
        if (!FOLIA || entity == null) {
            return runRepeatingSync(plugin, runnable, delayTicks, intervalTicks);
        }

        Object scheduler = invoke(entity.getClass(), entity, "getScheduler");
        Object task = invoke(scheduler.getClass(), scheduler, "runAtFixedRate",
                new Class[]{Plugin.class, Consumer.class, Runnable.class, long.class, long.class},
                plugin, taskConsumer(runnable), RETIRED_TASK, Math.max(1L, delayTicks), intervalTicks);
        return registerFoliaTask(task);
    }

    public static void runAtLocation(Plugin plugin, Location location, Runnable runnable) {
        // A null location or one without a world falls back to global scheduling.
        if (!FOLIA || !hasWorld(location)) {
            runSync(plugin, runnable);
            return;
        }

        Object scheduler = getRegionScheduler();
        // invokeAtLocation prefers a Location overload and otherwise calls the world-plus-chunk
        // overload.
        invokeAtLocation(scheduler, "execute",
                new Class[]{Plugin.class, Location.class, Runnable.class},
                new Class[]{Plugin.class, World.class, int.class, int.class, Runnable.class},
                plugin, location, runnable);
    }

    public static void runDelayedAtLocation(Plugin plugin, Location location, Runnable runnable, long delayTicks) {
        if (!FOLIA || !hasWorld(location)) {
            runDelayed(plugin, runnable, delayTicks);
            return;
        }

        Object scheduler = getRegionScheduler();
        invokeAtLocation(scheduler, "runDelayed",
                new Class[]{Plugin.class, Location.class, Consumer.class, long.class},
                new Class[]{Plugin.class, World.class, int.class, int.class, Consumer.class, long.class},
                plugin, location, taskConsumer(runnable), Math.max(1L, delayTicks));
    }

    public static int runRepeatingAtLocation(Plugin plugin, Location location, Runnable runnable, long delayTicks, long intervalTicks) {
        if (!FOLIA || !hasWorld(location)) {
            return runRepeatingSync(plugin, runnable, delayTicks, intervalTicks);
        }

        Object scheduler = getRegionScheduler();
        Object task = invokeAtLocation(scheduler, "runAtFixedRate",
                new Class[]{Plugin.class, Location.class, Consumer.class, long.class, long.class},
                new Class[]{Plugin.class, World.class, int.class, int.class, Consumer.class, long.class, long.class},
                plugin, location, taskConsumer(runnable), Math.max(1L, delayTicks), intervalTicks);
        return registerFoliaTask(task);
    }

    public static void cancelTask(int taskId) {
        if (!FOLIA) {
            Bukkit.getScheduler().cancelTask(taskId);
            return;
        }

        // Removing before cancelling means an id cancels at most once; unknown or already pruned
        // ids do nothing.
        Object task = FOLIA_TASKS.remove(taskId);
        if (task != null) {
            invoke(foliaTaskType(task), task, "cancel");
        }
    }

    public static boolean isTaskActive(int taskId) {
        // Negative ids, such as the -1 from registerFoliaTask, are never active.
        if (taskId < 0)
            return false;

        if (!FOLIA)
            return Bukkit.getScheduler().isQueued(taskId) || Bukkit.getScheduler().isCurrentlyRunning(taskId);

        // On Folia the task's execution state decides; an ended task is dropped from FOLIA_TASKS.
        Object task = FOLIA_TASKS.get(taskId);
        if (task == null)
            return false;
        if (isFoliaTaskActive(task))
            return true;
        // Two-argument remove drops the entry only if it still maps to this same task.
        FOLIA_TASKS.remove(taskId, task);
        return false;
    }

    /**
     * The public task interface is used because the implementation classes are not public.
     */
    private static Class<?> foliaTaskType(Object task) {
        try {
            // The lookup runs on each call; if the interface is absent, the task's runtime class
            // is used instead.
            return Class.forName("io.papermc.paper.threadedregions.scheduler.ScheduledTask");
        } catch (ClassNotFoundException exception) {
            return task.getClass();
        }
    }

    private static boolean isFoliaTaskActive(Object task) {
        Object state = invoke(foliaTaskType(task), task, "getExecutionState");
        String name = state instanceof Enum ? ((Enum<?>) state).name() : String.valueOf(state);
        // Only the state names IDLE and RUNNING count as active; any other state counts as ended.
        return "IDLE".equals(name) || "RUNNING".equals(name);
    }

    private static Consumer<Object> taskConsumer(final Runnable runnable) {
        return new Consumer<Object>() {
            @Override
            public void accept(Object ignored) {
                runnable.run();
            }
        };
    }

    private static int registerFoliaTask(Object task) {
        if (task == null)
            return -1;

        // The id is reserved before pruning, so ids stay unique even when registrations race.
        int taskId = NEXT_TASK_ID.getAndIncrement();
        // Each registration drops stored tasks that are no longer active, querying every entry's
        // state reflectively.
        FOLIA_TASKS.values().removeIf(existing -> !isFoliaTaskActive(existing));
        FOLIA_TASKS.put(taskId, task);
        return taskId;
    }

    private static long ticksToMillis(long ticks) {
        // 50 ms per tick, e.g. 40 ticks gives 2000 ms.
        return ticks * 50L;
    }

    private static boolean hasClass(String className) {
        try {
            Class.forName(className);
            return true;
        } catch (Throwable ignored) {
            return false;
        }
    }

    private static boolean hasWorld(Location location) {
        return location != null && location.getWorld() != null;
    }

    private static int chunkCoordinate(int blockCoordinate) {
        // The arithmetic shift floors toward negative infinity: block 17 gives chunk 1, and block
        // -1 gives chunk -1 rather than 0.
        return blockCoordinate >> 4;
    }

    private static Object getAsyncScheduler() {
        Object scheduler = asyncScheduler;
        if (scheduler == null) {
            // A static getter, so the target is null.
            scheduler = invoke(Bukkit.class, null, "getAsyncScheduler");
            asyncScheduler = scheduler;
        }
        return scheduler;
    }

    private static Object getGlobalRegionScheduler() {
        Object scheduler = globalRegionScheduler;
        if (scheduler == null) {
            scheduler = invoke(Bukkit.class, null, "getGlobalRegionScheduler");
            globalRegionScheduler = scheduler;
        }
        return scheduler;
    }

    private static Object getRegionScheduler() {
        Object scheduler = regionScheduler;
        if (scheduler == null) {
            scheduler = invoke(Bukkit.class, null, "getRegionScheduler");
            regionScheduler = scheduler;
        }
        return scheduler;
    }

    private static Object invoke(Class<?> type, Object target, String methodName, Class<?>... parameterTypes) {
        // Zero-argument form, used for getScheduler, cancel and getExecutionState.
        return invoke(type, target, methodName, parameterTypes, new Object[0]);
    }

    /**
     * A missing method and any reflective failure, including an exception thrown inside the
     * target, surface as IllegalStateException carrying the cause.
     */
    private static Object invoke(Class<?> type, Object target, String methodName, Class<?>[] parameterTypes, Object... args) {
        try {
            Method method = getMethod(type, methodName, parameterTypes);
            if (method == null)
                throw new NoSuchMethodException(type.getName() + "." + methodName);

            return method.invoke(target, args);
        } catch (Exception exception) {
            throw new IllegalStateException("Failed to invoke scheduler method " + methodName, exception);
        }
    }

    private static Method getMethod(Class<?> type, String methodName, Class<?>[] parameterTypes) {
        // A new key is built on each call; its constructor copies parameterTypes.
        MethodKey key = new MethodKey(type, methodName, parameterTypes);
        Method cached = METHOD_CACHE.get(key);
        if (cached != null)
            return cached;
        if (MISSING_METHODS.contains(key))
            return null;

        try {
            Method method = type.getMethod(methodName, parameterTypes);
            // If another thread cached this method first, its Method is returned, so every caller
            // shares one instance.
            Method existing = METHOD_CACHE.putIfAbsent(key, method);
            return existing != null ? existing : method;
        } catch (NoSuchMethodException exception) {
            // Recording the miss keeps the hasMethod probe in invokeAtLocation to one real lookup
            // per signature.
            MISSING_METHODS.add(key);
            return null;
        }
    }

    private static Object invokeAtLocation(Object scheduler, String methodName, Class<?>[] locationTypes, Class<?>[] chunkTypes, Plugin plugin, Location location, Object... args) {
        Class<?> schedulerType = scheduler.getClass();
        if (hasMethod(schedulerType, methodName, locationTypes)) {
            // Argument order is plugin, location, then args; for execute that gives (plugin,
            // location, runnable).
            Object[] locationArgs = new Object[args.length + 2];
            locationArgs[0] = plugin;
            locationArgs[1] = location;
            System.arraycopy(args, 0, locationArgs, 2, args.length);
            return invoke(schedulerType, scheduler, methodName, locationTypes, locationArgs);
        }

        // Argument order is plugin, world, chunk X, chunk Z, then args; block (33, 64, -20) maps
        // to chunk (2, -2).
        Object[] chunkArgs = new Object[args.length + 4];
        chunkArgs[0] = plugin;
        chunkArgs[1] = location.getWorld();
        chunkArgs[2] = chunkCoordinate(location.getBlockX());
        chunkArgs[3] = chunkCoordinate(location.getBlockZ());
        System.arraycopy(args, 0, chunkArgs, 4, args.length);
        // If the chunk overload is missing as well, invoke throws IllegalStateException.
        return invoke(schedulerType, scheduler, methodName, chunkTypes, chunkArgs);
    }

    private static boolean hasMethod(Class<?> type, String methodName, Class<?>[] parameterTypes) {
        return getMethod(type, methodName, parameterTypes) != null;
    }

    private static final class MethodKey {

        private final Class<?> type;
        private final String methodName;
        private final Class<?>[] parameterTypes;
        private final int hashCode;

        private MethodKey(Class<?> type, String methodName, Class<?>[] parameterTypes) {
            this.type = type;
            this.methodName = methodName;
            // Copied so the key's hash and equality cannot shift if the caller later changes its
            // array.
            this.parameterTypes = parameterTypes.clone();

            int result = type.hashCode();
            result = 31 * result + methodName.hashCode();
            result = 31 * result + Arrays.hashCode(this.parameterTypes);
            // The hash is computed once because all fields are final.
            this.hashCode = result;
        }

        @Override
        public boolean equals(Object object) {
            if (this == object)
                return true;
            if (!(object instanceof MethodKey))
                return false;

            MethodKey methodKey = (MethodKey) object;
            // Parameter arrays are compared by content, so separately built arrays with the same
            // types match.
            return type.equals(methodKey.type)
                    && methodName.equals(methodKey.methodName)
                    && Arrays.equals(parameterTypes, methodKey.parameterTypes);
        }

        @Override
        public int hashCode() {
            return hashCode;
        }
    }
}
