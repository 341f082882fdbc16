// Stand-in for the Bukkit server host (not the real server): loads one plug-in jar the way a server
// does, then reads console lines from standard input. Besides commands it knows "join <name>",
// "chat <name> <message>", "as <name> /<command>", "perm <name> <permission>", "quit <name>",
// "proxy <name> <channel> <words...>" and "stop". Players print what they are sent and the sounds
// played for them.
package standin.bukkit;

import com.evvalia.plugins.resources.org.simpleyaml.configuration.implementation.snakeyaml.lib.Yaml;
import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Proxy;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.jar.JarFile;
import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.Server;
import org.bukkit.command.Command;
import org.bukkit.command.CommandMap;
import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.command.SimpleCommandMap;
import org.bukkit.entity.Player;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.SimplePluginManager;
import org.bukkit.plugin.messaging.Messenger;
import org.bukkit.plugin.messaging.PluginMessageListener;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;

public class StandInServer implements Server {
    private final SimplePluginManager pluginManager = new SimplePluginManager();
    private final StandInScheduler scheduler = new StandInScheduler();
    private final Map<Class<?>, org.bukkit.plugin.RegisteredServiceProvider<?>> registrations = new java.util.concurrent.ConcurrentHashMap<>();
    private final org.bukkit.plugin.ServicesManager services = new org.bukkit.plugin.ServicesManager() {
        @Override
        public <T> void register(Class<T> service, T provider, Plugin plugin, org.bukkit.plugin.ServicePriority priority) {
            registrations.put(service, new org.bukkit.plugin.RegisteredServiceProvider<>(service, provider, plugin));
        }

        @Override
        @SuppressWarnings("unchecked")
        public <T> org.bukkit.plugin.RegisteredServiceProvider<T> getRegistration(Class<T> service) {
            return (org.bukkit.plugin.RegisteredServiceProvider<T>) registrations.get(service);
        }
    };
    private final Map<String, PluginMessageListener> channels = new java.util.concurrent.ConcurrentHashMap<>();
    private final SimpleCommandMap commandMap = new SimpleCommandMap();
    private final Map<String, Player> players = new LinkedHashMap<>();
    // Every player is on it until another scoreboard is set, as on a server.
    private final StandInScoreboard mainScoreboard = new StandInScoreboard();
    private final Map<String, Set<String>> permissions = new java.util.concurrent.ConcurrentHashMap<>();
    private final Thread mainThread = Thread.currentThread();
    private final ConsoleCommandSender console = new ConsoleCommandSender() {
        @Override
        public void sendMessage(String message) {
            System.out.println(message);
        }

        @Override
        public String getName() {
            return "CONSOLE";
        }

        @Override
        public boolean hasPermission(String name) {
            return true;
        }

        @Override
        public boolean isOp() {
            return true;
        }
    };
    private volatile boolean running = true;

    public static void main(String[] args) throws Exception {
        StandInServer server = new StandInServer();
        Bukkit.setServer(server);
        // Each jar's classes see those of the jars before it, as a plug-in sees those it depends on.
        ClassLoader parent = server.getClass().getClassLoader();
        for (String jar : args)
            parent = server.load(new File(jar), parent);
        server.run(new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8)));
    }

    // Reads plugin.yml, creates the main class, calls onLoad, registers plugin.yml commands, enables.
    @SuppressWarnings("unchecked")
    ClassLoader load(File jar, ClassLoader parent) throws Exception {
        Map<String, Object> yml;
        try (JarFile jarFile = new JarFile(jar); InputStream in = jarFile.getInputStream(jarFile.getEntry("plugin.yml"))) {
            yml = new Yaml().load(in);
        }
        String name = String.valueOf(yml.get("name"));
        PluginDescriptionFile description = new PluginDescriptionFile(name, String.valueOf(yml.get("version")), String.valueOf(yml.get("main")),
                (String) yml.get("description"));
        System.out.println("[Server] Loading " + name + " v" + description.getVersion());
        URLClassLoader loader = new URLClassLoader(new URL[]{jar.toURI().toURL()}, parent);
        JavaPlugin plugin;
        try {
            plugin = (JavaPlugin) loader.loadClass(description.getMain()).getDeclaredConstructor().newInstance();
        } catch (Throwable e) {
            System.out.println("[Server] Could not load " + jar + ": " + e);
            e.printStackTrace(System.out);
            return loader;
        }
        plugin.init(this, description, new File("plugins", name), jar, loader);
        pluginManager.addPlugin(plugin);
        Map<String, Map<String, Object>> commands = (Map<String, Map<String, Object>>) yml.get("commands");
        if (commands != null) {
            for (Map.Entry<String, Map<String, Object>> entry : commands.entrySet()) {
                Map<String, Object> values = entry.getValue() == null ? Map.of() : entry.getValue();
                Object aliases = values.get("aliases");
                PluginCommand command = new PluginCommand(entry.getKey(), String.valueOf(values.getOrDefault("description", "")),
                        String.valueOf(values.getOrDefault("usage", "")),
                        aliases instanceof List ? (List<String>) aliases : aliases == null ? new ArrayList<>() : List.of(aliases.toString()), plugin);
                command.setPermission((String) values.get("permission"));
                commandMap.register(name, command);
            }
        }
        try {
            plugin.onLoad();
            System.out.println("[Server] Enabling " + name + " v" + description.getVersion());
            plugin.setEnabled(true);
        } catch (Throwable e) {
            System.out.println("[Server] Error occurred while enabling " + name + " (Is it up to date?)");
            e.printStackTrace(System.out);
            pluginManager.disablePlugin(plugin);
        }
        return loader;
    }

    // Main thread: one tick every 50 ms runs the scheduler, then the console lines that came in.
    void run(BufferedReader input) throws InterruptedException {
        BlockingQueue<String> lines = new LinkedBlockingQueue<>();
        Thread reader = new Thread(() -> {
            try {
                for (String line; (line = input.readLine()) != null; ) {
                    lines.add(line);
                }
            } catch (Exception ignored) {
            }
            lines.add("stop");
        }, "Console reader");
        reader.setDaemon(true);
        reader.start();
        while (running) {
            scheduler.tick();
            for (String line; (line = lines.poll(50, TimeUnit.MILLISECONDS)) != null && running; ) {
                handle(line.trim());
            }
        }
    }

    public void handle(String line) {
        String[] parts = line.split(" +", 3);
        switch (parts[0]) {
            case "":
                return;
            case "stop":
                shutdown();
                return;
            case "join":
                Player player = fakePlayer(parts[1]);
                players.put(parts[1].toLowerCase(), player);
                pluginManager.callEvent(new PlayerJoinEvent(player));
                System.out.println("[Server] " + parts[1] + " joined the game");
                return;
            case "perm":
                permissions.computeIfAbsent(parts[1].toLowerCase(), key -> new HashSet<>()).add(parts[2]);
                return;
            case "proxy":
                // proxy <name> <channel> <utf...>: a message from the proxy through that player.
                String[] words = line.split(" +");
                Player through = players.get(words[1].toLowerCase());
                PluginMessageListener listener = channels.get(words[2]);
                if (through == null || listener == null) {
                    System.out.println("[Server] No online player " + words[1] + " or no listener on " + words[2]);
                    return;
                }
                com.google.common.io.ByteArrayDataOutput out = com.google.common.io.ByteStreams.newDataOutput();
                for (int i = 3; i < words.length; i++) out.writeUTF(words[i]);
                listener.onPluginMessageReceived(words[2], through, out.toByteArray());
                return;
            case "quit":
                Player leaving = players.get(parts[1].toLowerCase());
                if (leaving != null) {
                    pluginManager.callEvent(new PlayerQuitEvent(leaving));
                    players.remove(parts[1].toLowerCase());
                    System.out.println("[Server] " + parts[1] + " left the game");
                }
                return;
            case "chat":
            case "as":
                Player sender = players.get(parts[1].toLowerCase());
                if (sender == null || parts.length < 3) {
                    System.out.println("[Server] No online player " + (parts.length > 1 ? parts[1] : ""));
                } else if (parts[0].equals("as") || parts[2].startsWith("/")) {
                    dispatchCommand(sender, parts[2].replaceFirst("^/", ""));
                } else {
                    AsyncPlayerChatEvent event = new AsyncPlayerChatEvent(sender, parts[2]);
                    pluginManager.callEvent(event);
                    if (!event.isCancelled()) {
                        System.out.println(String.format(event.getFormat(), sender.getName(), event.getMessage()));
                    }
                }
                return;
            default:
                dispatchCommand(console, line.replaceFirst("^/", ""));
        }
    }

    // A player that keeps its name, id, operator flag, scoreboard (the main one until set) and tab list header and footer, and
    // prints what it is sent.
    protected Player fakePlayer(String name) {
        UUID id = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
        Object[] scoreboard = {mainScoreboard};
        String[] tabList = {null, null};
        return (Player) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[]{Player.class}, (proxy, method, args) -> {
            switch (method.getName()) {
                case "getName":
                case "getDisplayName":
                    return name;
                case "getUniqueId":
                    return id;
                case "isOnline":
                    return players.containsKey(name.toLowerCase());
                case "sendMessage":
                    System.out.println("[to " + name + "] " + args[0]);
                    return null;
                case "playSound":
                    System.out.println("[sound for " + name + "] " + args[1] + " " + args[2] + " " + args[3]);
                    return null;
                case "getEyeLocation":
                    return new org.bukkit.Location(null, 0, 64, 0, 0, 0);
                case "hasPermission":
                    return permissions.getOrDefault(name.toLowerCase(), Set.of()).contains(String.valueOf(args[0]));
                case "isOp":
                    return false;
                case "getAddress":
                    return new InetSocketAddress("127.0.0.1", 25565);
                case "chat":
                    handle("chat " + name + " " + args[0]);
                    return null;
                case "setScoreboard":
                    scoreboard[0] = args[0];
                    return null;
                case "getScoreboard":
                    return scoreboard[0];
                case "setPlayerListHeaderFooter":
                    tabList[0] = (String) args[0];
                    tabList[1] = (String) args[1];
                    return null;
                case "getPlayerListHeader":
                    return tabList[0];
                case "getPlayerListFooter":
                    return tabList[1];
                case "equals":
                    return proxy == args[0];
                case "hashCode":
                    return id.hashCode();
                case "toString":
                    return "Player{" + name + "}";
                default:
                    Class<?> type = method.getReturnType();
                    return type == boolean.class ? false : type.isPrimitive() && type != void.class ? 0 : null;
            }
        });
    }

    @Override
    public String getName() {
        return "StandIn";
    }

    @Override
    public String getBukkitVersion() {
        return "1.20.4-R0.1-SNAPSHOT";
    }

    // The form servers give it in, e.g. "git-Bukkit (MC: 1.20.4)".
    @Override
    public String getVersion() {
        return "git-Bukkit (MC: " + getBukkitVersion().split("-")[0] + ")";
    }

    @Override
    public int getPort() {
        return 25565;
    }

    @Override
    public Collection<? extends Player> getOnlinePlayers() {
        return new ArrayList<>(players.values());
    }

    @Override
    public Player getPlayer(String name) {
        return getPlayerExact(name);
    }

    @Override
    public Player getPlayer(UUID id) {
        return players.values().stream().filter(player -> player.getUniqueId().equals(id)).findFirst().orElse(null);
    }

    @Override
    public Player getPlayerExact(String name) {
        return players.get(name.toLowerCase());
    }

    @Override
    public OfflinePlayer getOfflinePlayer(String name) {
        return players.containsKey(name.toLowerCase()) ? players.get(name.toLowerCase()) : fakePlayer(name);
    }

    @Override
    public PluginManager getPluginManager() {
        return pluginManager;
    }

    @Override
    public Messenger getMessenger() {
        return new Messenger() {
            @Override
            public void registerOutgoingPluginChannel(Plugin plugin, String channel) {
            }

            @Override
            public void registerIncomingPluginChannel(Plugin plugin, String channel, PluginMessageListener listener) {
                channels.put(channel, listener);
            }
        };
    }

    @Override
    public org.bukkit.scoreboard.ScoreboardManager getScoreboardManager() {
        return StandInScoreboard::new;
    }

    @Override
    public BukkitScheduler getScheduler() {
        return scheduler;
    }

    @Override
    public ConsoleCommandSender getConsoleSender() {
        return console;
    }

    @Override
    public boolean dispatchCommand(CommandSender sender, String commandLine) {
        try {
            if (commandMap.dispatch(sender, commandLine)) {
                return true;
            }
        } catch (Throwable e) {
            sender.sendMessage("An internal error occurred while attempting to perform this command");
            e.printStackTrace(System.out);
            return false;
        }
        sender.sendMessage("Unknown command. Type \"/help\" for help.");
        return false;
    }

    @Override
    public boolean isPrimaryThread() {
        return Thread.currentThread() == mainThread;
    }

    @Override
    public void shutdown() {
        if (!running) {
            return;
        }
        running = false;
        System.out.println("[Server] Stopping the server");
        for (Plugin plugin : pluginManager.getPlugins()) {
            pluginManager.disablePlugin(plugin);
        }
    }

    @Override
    public PluginCommand getPluginCommand(String name) {
        Command command = commandMap.getCommand(name);
        return command instanceof PluginCommand ? (PluginCommand) command : null;
    }

    @Override
    public CommandMap getCommandMap() {
        return commandMap;
    }

    // An inventory that keeps its items by slot.
    @Override
    public org.bukkit.inventory.Inventory createInventory(org.bukkit.inventory.InventoryHolder owner, int size, String title) {
        org.bukkit.inventory.ItemStack[] items = new org.bukkit.inventory.ItemStack[size];
        return (org.bukkit.inventory.Inventory) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[]{org.bukkit.inventory.Inventory.class}, (proxy, method, args) -> {
            switch (method.getName()) {
                case "getSize":
                    return size;
                case "getItem":
                    return items[(int) args[0]];
                case "setItem":
                    items[(int) args[0]] = (org.bukkit.inventory.ItemStack) args[1];
                    return null;
                case "getContents":
                case "getStorageContents":
                    return items.clone();
                case "clear":
                    java.util.Arrays.fill(items, null);
                    return null;
                case "addItem":
                    java.util.HashMap<Integer, org.bukkit.inventory.ItemStack> left = new java.util.HashMap<>();
                    org.bukkit.inventory.ItemStack[] adding = (org.bukkit.inventory.ItemStack[]) args[0];
                    for (int i = 0; i < adding.length; i++) {
                        int free = java.util.Arrays.asList(items).indexOf(null);
                        if (free < 0) {
                            left.put(i, adding[i]);
                        } else {
                            items[free] = adding[i];
                        }
                    }
                    return left;
                default:
                    return method.getName().equals("hashCode") ? System.identityHashCode(proxy) : method.getName().equals("equals") ? proxy == args[0] : null;
            }
        });
    }

    // Services registered by plug-ins (the last one of a service wins); this host registers none itself.
    @Override
    public org.bukkit.plugin.ServicesManager getServicesManager() {
        return services;
    }

    // A profile that keeps its skin address.
    @Override
    public org.bukkit.profile.PlayerProfile createPlayerProfile(UUID id) {
        URL[] skin = new URL[1];
        org.bukkit.profile.PlayerTextures textures = new org.bukkit.profile.PlayerTextures() {
            public void setSkin(URL url) {
                skin[0] = url;
            }

            public URL getSkin() {
                return skin[0];
            }
        };
        return () -> textures;
    }
}
