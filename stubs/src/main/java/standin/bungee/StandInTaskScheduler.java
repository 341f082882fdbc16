// Stand-in for the BungeeCord proxy's scheduler (not the real proxy): one timer thread hands the
// tasks that are due to a pool of worker threads.
package standin.bungee;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import net.md_5.bungee.api.plugin.Plugin;
import net.md_5.bungee.api.scheduler.ScheduledTask;
import net.md_5.bungee.api.scheduler.TaskScheduler;

public class StandInTaskScheduler implements TaskScheduler {
    private final Map<Integer, Task> tasks = new ConcurrentHashMap<>();
    private final AtomicInteger ids = new AtomicInteger();
    private final ScheduledExecutorService timer = Executors.newSingleThreadScheduledExecutor(runnable -> daemon(runnable, "Proxy timer"));
    private final ExecutorService workers = Executors.newCachedThreadPool(runnable -> daemon(runnable, "Proxy task"));

    private static Thread daemon(Runnable runnable, String name) {
        Thread thread = new Thread(runnable, name);
        thread.setDaemon(true);
        return thread;
    }

    private final class Task implements ScheduledTask {
        final int id = ids.incrementAndGet();
        final Plugin owner;
        final Runnable task;
        final boolean repeating;
        volatile Future<?> future;

        Task(Plugin owner, Runnable task, boolean repeating) {
            this.owner = owner;
            this.task = task;
            this.repeating = repeating;
        }

        // Runs unless cancelled meanwhile; an exception is printed and a repeating task goes on.
        void run() {
            try {
                if (tasks.containsKey(id)) {
                    task.run();
                }
            } catch (Throwable e) {
                System.out.println("[proxy] Task #" + id + " for " + owner.getDescription().getName() + " generated an exception");
                e.printStackTrace(System.out);
            } finally {
                if (!repeating) {
                    tasks.remove(id);
                }
            }
        }

        @Override public int getId() { return id; }

        @Override public Plugin getOwner() { return owner; }

        @Override public Runnable getTask() { return task; }

        @Override
        public void cancel() {
            tasks.remove(id);
            if (future != null) {
                future.cancel(false);
            }
        }
    }

    // A period of 0 or less runs the task once.
    @Override
    public ScheduledTask schedule(Plugin owner, Runnable task, long delay, long period, TimeUnit unit) {
        Task scheduled = new Task(owner, task, period > 0);
        tasks.put(scheduled.id, scheduled);
        Runnable hand = () -> workers.execute(scheduled::run);
        scheduled.future = period > 0 ? timer.scheduleAtFixedRate(hand, Math.max(0, delay), period, unit) : timer.schedule(hand, Math.max(0, delay), unit);
        if (!tasks.containsKey(scheduled.id)) {
            scheduled.future.cancel(false);
        }
        return scheduled;
    }

    @Override public ScheduledTask schedule(Plugin owner, Runnable task, long delay, TimeUnit unit) { return schedule(owner, task, delay, 0, unit); }
    @Override public ScheduledTask runAsync(Plugin owner, Runnable task) { return schedule(owner, task, 0, 0, TimeUnit.MILLISECONDS); }
    @Override public void cancel(ScheduledTask task) { task.cancel(); }

    @Override
    public void cancel(int id) {
        Task task = tasks.get(id);
        if (task != null) {
            task.cancel();
        }
    }

    @Override
    public int cancel(Plugin plugin) {
        int count = 0;
        for (Task task : tasks.values()) {
            if (task.owner == plugin) {
                task.cancel();
                count++;
            }
        }
        return count;
    }

    @Override public Unsafe unsafe() { return plugin -> workers; }

    void shutdown() {
        tasks.clear();
        timer.shutdownNow();
        workers.shutdownNow();
    }
}
