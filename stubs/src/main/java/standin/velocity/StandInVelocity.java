// Stand-in for the Velocity proxy host (not the real proxy, nothing is served): loads one plug-in
// jar from its velocity-plugin.json, creates the main class by injection, fires the proxy events,
// then reads console lines from standard input. Besides commands it knows "join <name>",
// "quit <name>", "as <name> /<command>" and "stop". Start it with
// -Djava.system.class.loader=standin.HostClassLoader so the other hosts' APIs stay hidden.
package standin.velocity;

import com.evvalia.plugins.platform.commons.resources.kyori.text.Component;
import com.evvalia.plugins.platform.commons.resources.kyori.text.serializer.legacy.LegacyComponentSerializer;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.velocitypowered.api.command.Command;
import com.velocitypowered.api.command.CommandManager;
import com.velocitypowered.api.command.CommandSource;
import com.velocitypowered.api.command.SimpleCommand;
import com.velocitypowered.api.event.EventManager;
import com.velocitypowered.api.event.Subscribe;
import com.velocitypowered.api.event.connection.DisconnectEvent;
import com.velocitypowered.api.event.connection.PostLoginEvent;
import com.velocitypowered.api.event.proxy.ProxyInitializeEvent;
import com.velocitypowered.api.event.proxy.ProxyShutdownEvent;
import com.velocitypowered.api.plugin.PluginContainer;
import com.velocitypowered.api.plugin.PluginDescription;
import com.velocitypowered.api.plugin.PluginManager;
import com.velocitypowered.api.proxy.ConsoleCommandSource;
import com.velocitypowered.api.proxy.Player;
import com.velocitypowered.api.proxy.ProxyServer;
import com.velocitypowered.api.proxy.server.RegisteredServer;
import com.velocitypowered.api.scheduler.ScheduledTask;
import com.velocitypowered.api.scheduler.Scheduler;
import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.jar.JarFile;

public class StandInVelocity implements ProxyServer, CommandManager, EventManager, Scheduler, PluginManager {
    private final Map<String, Player> players = new ConcurrentHashMap<>();
    private final Map<String, Command> commands = new ConcurrentHashMap<>();
    private final List<Object[]> listeners = new CopyOnWriteArrayList<>();
    private final ScheduledExecutorService executor = Executors.newScheduledThreadPool(2, runnable -> {
        Thread thread = new Thread(runnable, "Velocity task");
        thread.setDaemon(true);
        return thread;
    });
    private final ConsoleCommandSource console = fake(ConsoleCommandSource.class, "proxy", null);
    private PluginContainer container;

    public static void main(String[] args) throws Exception {
        StandInVelocity proxy = new StandInVelocity();
        proxy.load(new File(args[0]));
        BufferedReader input = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = input.readLine()) != null && !line.trim().equals("stop"); ) {
            proxy.handle(line.trim());
        }
        proxy.shutdown();
    }

    void load(File jar) throws Exception {
        JsonObject json;
        try (JarFile jarFile = new JarFile(jar)) {
            json = JsonParser.parseReader(new InputStreamReader(jarFile.getInputStream(jarFile.getEntry("velocity-plugin.json")), StandardCharsets.UTF_8)).getAsJsonObject();
        }
        String id = json.get("id").getAsString();
        Optional<String> name = Optional.ofNullable(json.has("name") ? json.get("name").getAsString() : null);
        Optional<String> version = Optional.ofNullable(json.has("version") ? json.get("version").getAsString() : null);
        PluginDescription description = fake(PluginDescription.class, null, (proxy, method, args) ->
                method.getName().equals("getId") ? id : method.getName().equals("getName") ? name
                        : method.getName().equals("getVersion") ? version : Optional.empty());
        container = fake(PluginContainer.class, null, (proxy, method, args) -> description);
        System.out.println("[proxy] Loading " + id + " " + version.orElse(""));
        try {
            ClassLoader loader = new URLClassLoader(new URL[]{jar.toURI().toURL()}, ClassLoader.getSystemClassLoader());
            Class<?> main = loader.loadClass(json.get("main").getAsString());
            Constructor<?> constructor = Arrays.stream(main.getDeclaredConstructors())
                    .filter(c -> Arrays.stream(c.getAnnotations()).anyMatch(a -> a.annotationType().getSimpleName().equals("Inject")))
                    .findFirst().orElse(null);
            if (constructor == null) constructor = main.getDeclaredConstructor();
            Object[] values = Arrays.stream(constructor.getParameterTypes()).map(type -> type == ProxyServer.class ? this
                    : type == PluginContainer.class ? container : type == Path.class ? Path.of("plugins", id) : null).toArray();
            register(container, constructor.newInstance(values));
            fire(new ProxyInitializeEvent());
        } catch (Throwable e) {
            System.out.println("[proxy] Could not load " + jar);
            e.printStackTrace(System.out);
        }
    }

    void handle(String line) {
        String[] parts = line.split(" +", 3);
        switch (parts[0]) {
            case "":
                return;
            case "join":
                Player player = fakePlayer(parts[1]);
                players.put(parts[1].toLowerCase(), player);
                System.out.println("[proxy] " + parts[1] + " joined");
                fire(new PostLoginEvent(player));
                return;
            case "quit":
                Player leaving = players.remove(parts[1].toLowerCase());
                if (leaving != null) fire(new DisconnectEvent(leaving));
                System.out.println("[proxy] " + parts[1] + " left");
                return;
            case "as":
                Player sender = players.get(parts[1].toLowerCase());
                if (sender == null) System.out.println("[proxy] No online player " + parts[1]);
                else executeAsync(sender, parts.length > 2 ? parts[2].replaceFirst("^/", "") : "");
                return;
            default:
                executeAsync(console, line.replaceFirst("^/", ""));
        }
    }

    // A source that prints what it is sent; players also keep their name and id.
    @SuppressWarnings("unchecked")
    private static <T> T fake(Class<T> type, String name, InvocationHandler rest) {
        UUID id = name == null ? null : UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
        return (T) Proxy.newProxyInstance(StandInVelocity.class.getClassLoader(), new Class<?>[]{type}, (proxy, method, args) -> {
            switch (method.getName()) {
                case "sendMessage":
                case "sendRichMessage":
                case "sendActionBar":
                case "disconnect":
                    Object text = args[args.length - 1];
                    System.out.println("[to " + name + "] " + (text instanceof Component ? LegacyComponentSerializer.legacySection().serialize((Component) text) : text));
                    return null;
                case "hasPermission":
                    return true;
                case "equals":
                    return proxy == args[0];
                case "hashCode":
                    return System.identityHashCode(proxy);
                case "toString":
                    return type.getSimpleName() + "{" + name + "}";
                default:
                    if (rest != null) return rest.invoke(proxy, method, args);
                    if (name != null && method.getName().equals("getUsername")) return name;
                    if (id != null && method.getName().equals("getUniqueId")) return id;
                    Class<?> result = method.getReturnType();
                    return result == boolean.class ? false : result == Optional.class ? Optional.empty() : result.isPrimitive() && result != void.class ? 0 : null;
            }
        });
    }

    private Player fakePlayer(String name) {
        return fake(Player.class, name, (proxy, method, args) -> switch (method.getName()) {
            case "getUsername" -> name;
            case "getUniqueId" -> UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
            case "isActive" -> players.containsKey(name.toLowerCase());
            case "getRemoteAddress" -> new InetSocketAddress("127.0.0.1", 25565);
            case "getCurrentServer" -> Optional.empty();
            case "spoofChatInput" -> {
                System.out.println("<" + name + "> " + args[0]);
                yield null;
            }
            default -> method.getReturnType() == boolean.class ? false : null;
        });
    }

    @Override
    public Optional<Player> getPlayer(UUID uuid) {
        return players.values().stream().filter(player -> player.getUniqueId().equals(uuid)).findFirst();
    }

    @Override
    public Optional<Player> getPlayer(String username) {
        return Optional.ofNullable(players.get(username.toLowerCase()));
    }

    @Override
    public Collection<Player> getAllPlayers() {
        return new ArrayList<>(players.values());
    }

    @Override
    public Collection<RegisteredServer> getAllServers() {
        return List.of();
    }

    @Override
    public ConsoleCommandSource getConsoleCommandSource() {
        return console;
    }

    @Override
    public CommandManager getCommandManager() {
        return this;
    }

    @Override
    public EventManager getEventManager() {
        return this;
    }

    @Override
    public Scheduler getScheduler() {
        return this;
    }

    @Override
    public InetSocketAddress getBoundAddress() {
        return new InetSocketAddress("127.0.0.1", 25577);
    }

    @Override
    public PluginManager getPluginManager() {
        return this;
    }

    @Override
    public Optional<PluginContainer> getPlugin(String id) {
        return container != null && container.getDescription().getId().equals(id) ? Optional.of(container) : Optional.empty();
    }

    @Override
    public void shutdown() {
        System.out.println("[proxy] Stopping the proxy");
        fire(new ProxyShutdownEvent());
        executor.shutdownNow();
        System.exit(0);
    }

    @Override
    public void shutdown(Component reason) {
        shutdown();
    }

    @Override
    public CompletableFuture<Boolean> executeAsync(CommandSource source, String line) {
        String[] words = line.split(" +");
        Command command = commands.get(words[0].toLowerCase());
        if (!(command instanceof SimpleCommand)) {
            System.out.println("[proxy] Unknown command");
            return CompletableFuture.completedFuture(false);
        }
        String[] arguments = Arrays.copyOfRange(words, 1, words.length);
        try {
            ((SimpleCommand) command).execute(new SimpleCommand.Invocation() {
                @Override
                public CommandSource source() {
                    return source;
                }

                @Override
                public String[] arguments() {
                    return arguments;
                }
            });
        } catch (Throwable e) {
            System.out.println("[proxy] Error running " + words[0]);
            e.printStackTrace(System.out);
        }
        return CompletableFuture.completedFuture(true);
    }

    @Override
    public void register(String alias, Command command, String... otherAliases) {
        commands.put(alias.toLowerCase(), command);
        for (String other : otherAliases) commands.put(other.toLowerCase(), command);
    }

    @Override
    public void register(Object plugin, Object listener) {
        listeners.add(new Object[]{plugin, listener});
    }

    @Override
    public void unregisterListeners(Object plugin) {
        listeners.removeIf(entry -> entry[0] == plugin);
    }

    // Calls each listener method marked @Subscribe whose parameter takes the event.
    @Override
    public <E> CompletableFuture<E> fire(E event) {
        for (Object[] entry : listeners) {
            for (Method method : entry[1].getClass().getMethods()) {
                if (!method.isAnnotationPresent(Subscribe.class) || method.getParameterCount() != 1
                        || !method.getParameterTypes()[0].isInstance(event)) continue;
                try {
                    method.invoke(entry[1], event);
                } catch (Throwable e) {
                    System.out.println("[proxy] Error in " + method.getName() + " for " + event.getClass().getSimpleName());
                    e.printStackTrace(System.out);
                }
            }
        }
        return CompletableFuture.completedFuture(event);
    }

    @Override
    public TaskBuilder buildTask(Object plugin, Runnable runnable) {
        long[] times = new long[2];
        return new TaskBuilder() {
            @Override
            public TaskBuilder delay(long time, TimeUnit unit) {
                times[0] = unit.toMillis(time);
                return this;
            }

            @Override
            public TaskBuilder repeat(long time, TimeUnit unit) {
                times[1] = unit.toMillis(time);
                return this;
            }

            @Override
            public ScheduledTask schedule() {
                java.util.concurrent.Future<?> future = times[1] > 0
                        ? executor.scheduleAtFixedRate(runnable, times[0], times[1], TimeUnit.MILLISECONDS)
                        : executor.schedule(runnable, times[0], TimeUnit.MILLISECONDS);
                return () -> future.cancel(false);
            }
        };
    }
}
