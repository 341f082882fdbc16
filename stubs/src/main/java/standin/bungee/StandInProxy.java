// Stand-in for the BungeeCord proxy host (not the real proxy, nothing is served): loads one plug-in
// jar the way the proxy does, then reads console lines from standard input. Besides commands it
// knows "join <name>", "quit <name>", "as <name> /<command>" and "stop". Players print what they
// are sent, titles included.
package standin.bungee;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.nio.charset.StandardCharsets;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.jar.JarFile;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;
import java.util.stream.Collectors;
import net.md_5.bungee.api.CommandSender;
import net.md_5.bungee.api.ProxyConfig;
import net.md_5.bungee.api.ProxyServer;
import net.md_5.bungee.api.ReconnectHandler;
import net.md_5.bungee.api.Title;
import net.md_5.bungee.api.chat.BaseComponent;
import net.md_5.bungee.api.config.ConfigurationAdapter;
import net.md_5.bungee.api.config.ListenerInfo;
import net.md_5.bungee.api.config.ServerInfo;
import net.md_5.bungee.api.connection.PendingConnection;
import net.md_5.bungee.api.connection.ProxiedPlayer;
import net.md_5.bungee.api.event.PlayerDisconnectEvent;
import net.md_5.bungee.api.event.PostLoginEvent;
import net.md_5.bungee.api.plugin.Plugin;
import net.md_5.bungee.api.plugin.PluginDescription;
import net.md_5.bungee.api.plugin.PluginManager;
import net.md_5.bungee.api.scheduler.TaskScheduler;
import net.md_5.bungee.event.EventBus;
import org.yaml.snakeyaml.Yaml;

public class StandInProxy extends ProxyServer {
    private static final InetSocketAddress LOCAL = new InetSocketAddress("127.0.0.1", 25577);
    private final Logger logger = consoleLogger();
    private final PluginManager pluginManager = new PluginManager(this, new Yaml(), new EventBus(logger), null);
    private final StandInTaskScheduler scheduler = new StandInTaskScheduler();
    private final Map<String, ProxiedPlayer> players = Collections.synchronizedMap(new LinkedHashMap<>());
    private final Set<ProxiedPlayer> leaving = ConcurrentHashMap.newKeySet();
    private final Set<String> channels = ConcurrentHashMap.newKeySet();
    private final CommandSender console = fake(CommandSender.class, (proxy, method, args) -> method.getName().equals("getName") ? "CONSOLE"
            : method.getName().startsWith("sendMessage") ? print("[proxy] ", args) : method.getName().equals("hasPermission") ? true : none(proxy, method, args));
    private final ListenerInfo listener = new ListenerInfo(LOCAL, "StandIn", 100, 60, List.of(), false, Map.of(), "GLOBAL_PING", false, false, 25577, false);
    private final ProxyConfig config = fake(ProxyConfig.class, (proxy, method, args) -> method.getName().equals("getListeners") ? List.of(listener)
            : method.getName().equals("getTimeout") ? 30000 : none(proxy, method, args));
    private volatile boolean running = true;

    public static void main(String[] args) throws Exception {
        StandInProxy proxy = new StandInProxy();
        ProxyServer.setInstance(proxy);
        proxy.load(new File(args[0]));
        BufferedReader input = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = input.readLine()) != null; ) {
            proxy.handle(line.trim());
        }
        proxy.stop();
    }

    // Reads bungee.yml, creates the main class (which initializes itself), then onLoad and onEnable.
    @SuppressWarnings("unchecked")
    void load(File jar) throws Exception {
        Map<String, Object> yml;
        try (JarFile jarFile = new JarFile(jar); InputStream in = jarFile.getInputStream(jarFile.getEntry("bungee.yml"))) {
            yml = new Yaml().load(in);
        }
        String name = String.valueOf(yml.get("name"));
        PluginDescription description = new PluginDescription(name, String.valueOf(yml.get("main")), String.valueOf(yml.get("version")),
                (String) yml.get("author"), new LinkedHashSet<>((Collection<String>) yml.getOrDefault("depends", List.of())),
                new LinkedHashSet<>((Collection<String>) yml.getOrDefault("softDepends", List.of())), jar, (String) yml.get("description"), List.of());
        System.out.println("[proxy] Loading " + name + " v" + description.getVersion() + " by " + description.getAuthor());
        Plugin plugin;
        try {
            // Plugin() wants bungee's own package-private PluginClassloader (a URLClassLoader over the jar, parent the
            // class path), which calls Plugin.init(proxy, description) from that constructor.
            Constructor<?> loaderConstructor = Class.forName("net.md_5.bungee.api.plugin.PluginClassloader")
                    .getDeclaredConstructor(ProxyServer.class, PluginDescription.class, File.class, ClassLoader.class);
            loaderConstructor.setAccessible(true);
            ClassLoader loader = (ClassLoader) loaderConstructor.newInstance(this, description, jar, null);
            plugin = (Plugin) loader.loadClass(description.getMain()).getDeclaredConstructor().newInstance();
            Field plugins = PluginManager.class.getDeclaredField("plugins");
            plugins.setAccessible(true);
            ((Map<String, Plugin>) plugins.get(pluginManager)).put(name, plugin);
        } catch (Throwable e) {
            System.out.println("[proxy] Could not load " + jar);
            e.printStackTrace(System.out);
            return;
        }
        String phase = "loading";
        try {
            plugin.onLoad();
            phase = "enabling";
            System.out.println("[proxy] Enabling " + name + " v" + description.getVersion());
            plugin.onEnable();
        } catch (Throwable e) {
            System.out.println("[proxy] Exception encountered when " + phase + " plugin " + name);
            e.printStackTrace(System.out);
        }
    }

    public void handle(String line) {
        String[] parts = line.split(" +", 3);
        ProxiedPlayer player = parts.length > 1 ? getPlayer(parts[1]) : null;
        if (parts[0].matches("join|quit|as") && parts.length < (parts[0].equals("as") ? 3 : 2)) {
            System.out.println("[proxy] Usage: " + parts[0] + " <name>" + (parts[0].equals("as") ? " /<command>" : ""));
        } else if (parts[0].equals("stop")) {
            stop();
        } else if (parts[0].equals("join")) {
            ProxiedPlayer joining = fakePlayer(parts[1]);
            players.put(parts[1].toLowerCase(Locale.ROOT), joining);
            pluginManager.callEvent(new PostLoginEvent(joining, null, (event, error) -> System.out.println("[proxy] " + parts[1] + " joined")));
        } else if (parts[0].equals("quit") || parts[0].equals("as")) {
            if (player == null) {
                System.out.println("[proxy] No online player " + parts[1]);
            } else if (parts[0].equals("quit")) {
                quit(player);
            } else {
                dispatch(player, parts[2]);
            }
        } else if (!line.isEmpty()) {
            dispatch(console, line);
        }
    }

    // Fires the disconnect event (once, even if a listener disconnects the player again), then forgets the player.
    private void quit(ProxiedPlayer player) {
        if (leaving.add(player)) {
            pluginManager.callEvent(new PlayerDisconnectEvent(player));
            players.remove(player.getName().toLowerCase(Locale.ROOT));
            leaving.remove(player);
            System.out.println("[proxy] " + player.getName() + " left");
        }
    }

    private void dispatch(CommandSender sender, String commandLine) {
        if (!pluginManager.dispatchCommand(sender, commandLine.replaceFirst("^/", ""))) {
            sender.sendMessage("Unknown command");
        }
    }

    // A player that keeps its name, id and display name, has every permission and prints what it is sent.
    private ProxiedPlayer fakePlayer(String name) {
        UUID id = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
        String[] displayName = {name};
        ProxiedPlayer[] self = new ProxiedPlayer[1];
        PendingConnection connection = fake(PendingConnection.class, (proxy, method, args) -> method.getName().matches("getName|getUniqueId|getUUID|getAddress|getSocketAddress|isConnected")
                ? ProxiedPlayer.class.getMethod(method.getName()).invoke(self[0]) : method.getName().equals("getVirtualHost") ? LOCAL : method.getName().equals("getListener") ? listener : none(proxy, method, args));
        return self[0] = fake(ProxiedPlayer.class, (proxy, method, args) -> {
            switch (method.getName()) {
                case "getName":
                    return name;
                case "getDisplayName":
                    return displayName[0];
                case "setDisplayName":
                    return displayName[0] = (String) args[0];
                case "getUniqueId":
                    return id;
                case "getUUID":
                    return id.toString().replace("-", "");
                case "sendMessage":
                case "sendMessages":
                    return print("[to " + name + "] ", args);
                case "hasPermission":
                    return true;
                case "getAddress":
                case "getSocketAddress":
                    return LOCAL;
                case "getPendingConnection":
                    return connection;
                case "isConnected":
                    return getPlayer(id) == proxy;
                case "getLocale":
                    return Locale.ENGLISH;
                case "disconnect":
                    print("[proxy] " + name + " is disconnected: ", args);
                    quit((ProxiedPlayer) proxy);
                    return null;
                case "toString":
                    return "ProxiedPlayer{" + name + "}";
                default:
                    return none(proxy, method, args);
            }
        });
    }

    @SuppressWarnings("unchecked")
    private static <T> T fake(Class<T> type, InvocationHandler handler) {
        return (T) Proxy.newProxyInstance(StandInProxy.class.getClassLoader(), new Class<?>[]{type}, handler);
    }

    // What a fake answers to the methods it does not know: equals by identity, an empty collection, zero, false or null.
    private static Object none(Object proxy, Method method, Object[] args) {
        Class<?> type = method.getReturnType();
        return method.getName().equals("equals") ? (Object) (proxy == args[0]) : method.getName().equals("hashCode") ? System.identityHashCode(proxy)
                : method.getName().equals("toString") ? type.getSimpleName() : type == List.class || type == Collection.class ? List.of()
                : type == Set.class ? Set.of() : type == Map.class ? Map.of() : type.isPrimitive() && type != void.class ? Array.get(Array.newInstance(type, 1), 0) : null;
    }

    // Prints the message (a string, strings or components: the last argument) after the prefix.
    private static Object print(String prefix, Object[] args) {
        Object message = args[args.length - 1];
        System.out.println(prefix + (message instanceof BaseComponent[] ? BaseComponent.toLegacyText((BaseComponent[]) message)
                : message instanceof BaseComponent ? ((BaseComponent) message).toLegacyText()
                : message instanceof String[] ? String.join("\n" + prefix, (String[]) message) : String.valueOf(message)));
        return null;
    }

    private static Logger consoleLogger() {
        Logger logger = Logger.getLogger("StandInProxy");
        logger.setUseParentHandlers(false);
        logger.addHandler(new Handler() {
            @Override
            public void publish(LogRecord record) {
                System.out.println("[proxy] " + record.getLevel() + " " + new SimpleFormatter().formatMessage(record));
                if (record.getThrown() != null) {
                    record.getThrown().printStackTrace(System.out);
                }
            }

            @Override public void flush() { }

            @Override public void close() { }
        });
        return logger;
    }

    // Disables the plug-ins, stops the scheduler and exits.
    @Override
    public synchronized void stop(String reason) {
        if (!running) {
            return;
        }
        running = false;
        System.out.println("[proxy] Stopping the proxy: " + reason);
        for (Plugin plugin : pluginManager.getPlugins()) {
            System.out.println("[proxy] Disabling " + plugin.getDescription().getName());
            try {
                plugin.onDisable();
            } catch (Throwable e) {
                System.out.println("[proxy] Exception disabling plugin " + plugin.getDescription().getName());
                e.printStackTrace(System.out);
            }
        }
        scheduler.shutdown();
        System.exit(0);
    }

    @Override public void stop() { stop("Proxy stopping"); }
    @Override public String getName() { return "StandIn"; }
    @Override public String getVersion() { return "1.21-R0.4"; }
    @Override public String getGameVersion() { return "1.21"; }
    @Override public int getProtocolVersion() { return 767; }
    @Override public String getTranslation(String name, Object... args) { return MessageFormat.format(name, args); }
    @Override public Logger getLogger() { return logger; }
    @Override public PluginManager getPluginManager() { return pluginManager; }
    @Override public TaskScheduler getScheduler() { return scheduler; }
    @Override public CommandSender getConsole() { return console; }
    @Override public ProxyConfig getConfig() { return config; }
    @Override public File getPluginsFolder() { return new File("plugins"); }
    @Override public Collection<ProxiedPlayer> getPlayers() { return new ArrayList<>(players.values()); }
    @Override public ProxiedPlayer getPlayer(String name) { return players.get(name.toLowerCase(Locale.ROOT)); }
    @Override public ProxiedPlayer getPlayer(UUID id) { return getPlayers().stream().filter(player -> player.getUniqueId().equals(id)).findFirst().orElse(null); }
    @Override public int getOnlineCount() { return players.size(); }

    @Override
    public Collection<ProxiedPlayer> matchPlayer(String partialName) {
        ProxiedPlayer exact = getPlayer(partialName);
        return exact != null ? List.of(exact) : getPlayers().stream()
                .filter(player -> player.getName().toLowerCase(Locale.ROOT).startsWith(partialName.toLowerCase(Locale.ROOT))).collect(Collectors.toList());
    }

    @Override public void broadcast(String message) { getPlayers().forEach(player -> player.sendMessage(message)); console.sendMessage(message); }
    @Override public void broadcast(BaseComponent... message) { getPlayers().forEach(player -> player.sendMessage(message)); console.sendMessage(message); }
    @Override public void broadcast(BaseComponent message) { getPlayers().forEach(player -> player.sendMessage(message)); console.sendMessage(message); }
    @Override public void registerChannel(String channel) { channels.add(channel); }
    @Override public void unregisterChannel(String channel) { channels.remove(channel); }
    @Override public Collection<String> getChannels() { return new ArrayList<>(channels); }
    @Override public Collection<String> getDisabledCommands() { return List.of(); }

    // No servers behind the proxy, no configuration adapter, reconnect handler or channel initializers.
    @Override public Map<String, ServerInfo> getServers() { return Map.of(); }
    @Override public ServerInfo getServerInfo(String name) { return null; }
    @Override public ServerInfo constructServerInfo(String name, InetSocketAddress address, String motd, boolean restricted) { throw new UnsupportedOperationException(); }
    @Override public ServerInfo constructServerInfo(String name, SocketAddress address, String motd, boolean restricted) { throw new UnsupportedOperationException(); }
    @Override public ConfigurationAdapter getConfigurationAdapter() { return null; }
    @Override public void setConfigurationAdapter(ConfigurationAdapter adapter) { }
    @Override public ReconnectHandler getReconnectHandler() { return null; }
    @Override public void setReconnectHandler(ReconnectHandler handler) { }
    @Override public ProxyServer.Unsafe unsafe() { return null; }

    // A title that keeps its title, subtitle and timings (ticks) and, sent to a player, prints them as chat is printed.
    @Override
    public Title createTitle() {
        Object[] text = {"", ""};
        List<Object> ticks = new ArrayList<>(List.of(0, 0, 0));
        List<String> timings = List.of("fadeIn", "stay", "fadeOut");
        return fake(Title.class, (proxy, method, args) -> {
            if (method.getName().matches("title|subTitle")) {
                text[method.getName().equals("title") ? 0 : 1] = args[0];
            } else if (timings.contains(method.getName())) {
                ticks.set(timings.indexOf(method.getName()), args[0]);
            } else if (method.getName().equals("send")) {
                print("[title to " + ((ProxiedPlayer) args[0]).getName() + "] ", new Object[]{text[0]});
                print("[subtitle to " + ((ProxiedPlayer) args[0]).getName() + "] ", new Object[]{text[1]});
                print("[title ticks to " + ((ProxiedPlayer) args[0]).getName() + "] ", new Object[]{ticks});
            }
            return method.getReturnType() == Title.class ? proxy : none(proxy, method, args);
        });
    }
}
