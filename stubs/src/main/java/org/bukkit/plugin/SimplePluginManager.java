// Stand-in for the Bukkit API (not served here): only the members this project uses.
package org.bukkit.plugin;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.EventException;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.server.PluginDisableEvent;
import org.bukkit.plugin.java.JavaPlugin;

public class SimplePluginManager implements PluginManager {
    private final Map<String, Plugin> plugins = new LinkedHashMap<>();
    private final List<Handler> handlers = new ArrayList<>();

    private static final class Handler {
        final Plugin plugin;
        final Listener listener;
        final Class<?> event;
        final EventPriority priority;
        final boolean ignoreCancelled;
        final EventExecutor executor;

        Handler(Plugin plugin, Listener listener, Class<?> event, EventPriority priority, boolean ignoreCancelled, EventExecutor executor) {
            this.plugin = plugin;
            this.listener = listener;
            this.event = event;
            this.priority = priority;
            this.ignoreCancelled = ignoreCancelled;
            this.executor = executor;
        }
    }

    public void addPlugin(Plugin plugin) {
        plugins.put(plugin.getName().toLowerCase(), plugin);
    }

    public List<Plugin> getPlugins() {
        return new ArrayList<>(plugins.values());
    }

    @Override
    public Plugin getPlugin(String name) {
        return plugins.get(name.toLowerCase());
    }

    @Override
    public boolean isPluginEnabled(String name) {
        Plugin plugin = getPlugin(name);
        return plugin != null && plugin.isEnabled();
    }

    // Every public or declared method with @EventHandler and one Event parameter becomes a handler.
    @Override
    public void registerEvents(Listener listener, Plugin plugin) {
        for (Method method : listener.getClass().getDeclaredMethods()) {
            EventHandler annotation = method.getAnnotation(EventHandler.class);
            if (annotation == null || method.getParameterCount() != 1 || !Event.class.isAssignableFrom(method.getParameterTypes()[0])) {
                continue;
            }
            method.setAccessible(true);
            registerEvent(method.getParameterTypes()[0].asSubclass(Event.class), listener, annotation.priority(), (target, event) -> {
                try {
                    method.invoke(target, event);
                } catch (InvocationTargetException e) {
                    throw new EventException(e.getCause());
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
            }, plugin, annotation.ignoreCancelled());
        }
    }

    @Override
    public void registerEvent(Class<? extends Event> event, Listener listener, EventPriority priority, EventExecutor executor, Plugin plugin,
            boolean ignoreCancelled) {
        if (!plugin.isEnabled()) {
            throw new IllegalStateException("Plugin " + plugin.getName() + " tried to register a listener while not enabled");
        }
        handlers.add(new Handler(plugin, listener, event, priority, ignoreCancelled, executor));
        handlers.sort(Comparator.comparingInt(handler -> handler.priority.ordinal()));
    }

    @Override
    public void callEvent(Event event) {
        for (Handler handler : new ArrayList<>(handlers)) {
            if (!handler.event.isInstance(event) || !handler.plugin.isEnabled()) {
                continue;
            }
            if (handler.ignoreCancelled && event instanceof Cancellable && ((Cancellable) event).isCancelled()) {
                continue;
            }
            try {
                handler.executor.execute(handler.listener, event);
            } catch (EventException e) {
                System.out.println("Could not pass event " + event.getClass().getSimpleName() + " to " + handler.plugin.getName());
                e.getCause().printStackTrace(System.out);
            }
        }
    }

    @Override
    public void disablePlugin(Plugin plugin) {
        if (!plugin.isEnabled()) {
            return;
        }
        try {
            ((JavaPlugin) plugin).setEnabled(false);
        } catch (Throwable e) {
            System.out.println("Error occurred while disabling " + plugin.getName());
            e.printStackTrace(System.out);
        }
        handlers.removeIf(handler -> handler.plugin == plugin);
        callEvent(new PluginDisableEvent(plugin));
    }
}
