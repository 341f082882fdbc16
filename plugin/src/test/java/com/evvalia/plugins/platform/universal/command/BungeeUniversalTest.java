package com.evvalia.plugins.platform.universal.command;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.evvalia.core.platform.bungee.EvvaLiaHolder;
import com.evvalia.core.platform.bungee.listeners.PlayerCacheListener;
import com.evvalia.core.utils.bungee.BungeeConfigLoader;
import com.evvalia.core.utils.bungee.command.BungeeCommandAdapter;
import com.evvalia.plugins.IPluginUpdater;
import com.evvalia.plugins.PluginConfig;
import com.evvalia.plugins.PluginInfo;
import com.evvalia.plugins.PluginLoader;
import com.evvalia.plugins.PluginProduct;
import com.evvalia.plugins.database.DatabaseType;
import com.evvalia.plugins.loader.interfaces.LoggingProvider;
import com.evvalia.plugins.platform.bungee.command.BungeeSender;
import com.evvalia.plugins.platform.bungee.loader.BungeeLoader;
import com.evvalia.plugins.platform.universal.UniversalServer;
import com.evvalia.plugins.platform.universal.compatibility.bungee.BungeeServer;
import com.evvalia.plugins.platform.universal.events.UniversalEventManager;
import com.evvalia.plugins.platform.universal.events.UniversalPlayerChatEvent;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import net.md_5.bungee.api.CommandSender;
import net.md_5.bungee.api.ProxyServer;
import net.md_5.bungee.api.connection.ProxiedPlayer;
import net.md_5.bungee.api.event.ChatEvent;
import net.md_5.bungee.api.plugin.Command;
import net.md_5.bungee.api.plugin.Plugin;
import net.md_5.bungee.api.plugin.PluginDescription;

import org.junit.jupiter.api.Test;

import standin.bungee.StandInProxy;
import sun.reflect.ReflectionFactory;

/** The universal layer on the stand-in BungeeCord proxy (its own test JVM: the holders keep the first host set). */
class BungeeUniversalTest {

    private static StandInProxy proxy;

    // The core on the stand-in proxy with its PlayerCacheListener. Plugin() takes only the proxy's plugin class loader,
    // which leaves the class path's classes to its parent, so the core's loader is made without its constructors and
    // given the proxy and a plug-in loader (the real one stops on hidden strings), as its onLoad would. It has no user
    // store, so a joining player's user load stops in its async task (printed), which these tests don't read.
    private static synchronized StandInProxy start() throws Exception {
        if (proxy == null) {
            ProxyServer.setInstance(proxy = new StandInProxy());
            UniversalServer.setServer(new BungeeServer());
            BungeeLoader core = (BungeeLoader) ReflectionFactory.getReflectionFactory()
                    .newConstructorForSerialization(BungeeLoader.class, Object.class.getDeclaredConstructor()).newInstance();
            Method init = Plugin.class.getDeclaredMethod("init", ProxyServer.class, PluginDescription.class);
            init.setAccessible(true);
            init.invoke(core, proxy, new PluginDescription("EvvaLia", BungeeLoader.class.getName(), "1", null, Set.of(), Set.of(), null, null, null));
            Method loader = BungeeLoader.class.getDeclaredMethod("init", PluginLoader.class);
            loader.setAccessible(true);
            loader.invoke(core, new Core(core));
            EvvaLiaHolder.init(core);
            proxy.getPluginManager().registerListener(core, new PlayerCacheListener());
        }
        return proxy;
    }

    @Test
    void aUniversalListenerHearsAProxyPlayersJoinChatAndQuit() throws Exception {
        List<String> heard = new ArrayList<>();
        UniversalEventManager.register(event -> heard.add(event.getClass().getSimpleName() + " "
                + (event instanceof UniversalPlayerChatEvent ? ((UniversalPlayerChatEvent) event).getMessage() : "")));
        start().handle("join hal");
        ProxiedPlayer hal = ProxyServer.getInstance().getPlayer("hal");
        proxy.getPluginManager().callEvent(new ChatEvent(hal, null, "hello proxy"));
        proxy.getPluginManager().callEvent(new ChatEvent(hal, null, "/server lobby"));
        proxy.handle("quit hal");

        assertEquals(List.of("UniversalPlayerJoinEvent ", "UniversalPlayerChatEvent hello proxy", "UniversalPlayerQuitEvent "), heard);
    }

    public static class Core extends BungeeConfigLoader<BungeeLoader> {
        public Core(BungeeLoader plugin) {
            super(plugin, null);
        }

        // The messages are read only when a user can't be loaded, the one thing this core doesn't try.
        public PluginConfig<?> getMessages() { return null; }
        public String getNewVersion() { return null; }
        public IPluginUpdater getUpdater() { return null; }
        public boolean isPremium() { return false; }
        public PluginProduct getProduct() { return null; }
        public LoggingProvider getLoggingProvider(String prefix) { return getLoggingProvider(); }
        public void onEnable() { }
        public void onDisable() { }
        public void onLoad() { }
        public boolean isEnabled() { return true; }
        public boolean isLegacy() { return false; }
        public PluginInfo pluginInfo() { return new PluginInfo("EvvaLia", "evvalia", DatabaseType.SQLite, false, true); }
        public File getPluginFile() { return null; }
        public int getServerPort() { return 25577; }
        public InputStreamReader getResourceAsReader(String path) { return null; }
        public InputStream getResource(String path) { return null; }
        public PluginConfig<?> loadConfig(String name, InputStream input) { return null; }
        public com.evvalia.plugins.PluginDescription getPluginDescription() { return null; }
        public void keepSaveConfig(String... names) { }
        public void keepSaveConfig(String name) { }
        public void loadConfigUtil(File source, InputStream input) { }
        public void copyConfigUtil(File source, File override) { }
        public void runSync(Runnable task) { task.run(); }
        public void runAsync(Runnable task) { task.run(); }
        public void runDelayedTask(Runnable task, long delay) { task.run(); }
        public int runRepeatTaskSync(Runnable task, long delay, long period) { return 0; }
        public int runRepeatTaskAsync(Runnable task, long delay, long period) { return 0; }
        public void cancelTask(int id) { }
    }

    // BungeePackageLoader's static block stops on hidden strings, so the adapter is made as its branch makes it, and
    // called where BungeeCommand.execute (which reads the core loader's messages) hands on to it.
    @Test
    void aUniversalCommandRunsThroughTheBungeeAdapterForAPlayerAndTheConsole() throws Exception {
        start().handle("join carol");
        BungeeCommandAdapter command = new BungeeCommandAdapter(new UniversalCommandTest.HelloCommand());
        UniversalCommandTest.greeted.clear();

        command.onExecute(new BungeeSender(ProxyServer.getInstance().getPlayer("carol")), "hello", new String[]{"dave"});
        command.onExecute(new BungeeSender(ProxyServer.getInstance().getConsole()), "hello", new String[]{"erin"});

        assertEquals(List.of("carol (player) dave", "CONSOLE erin"), UniversalCommandTest.greeted);
    }

    @Test
    void consoleCommandsRunAsTheProxyConsole() throws Exception {
        List<String> ran = new ArrayList<>();
        start().getPluginManager().registerCommand(null, new Command("shop", null, "hello") {
            public void execute(CommandSender sender, String[] args) {
                ran.add(sender.getName() + " " + String.join(" ", args));
            }
        });

        new BungeeServer().runConsoleCommands(List.of("shop buy lamp", "hello fred"));

        assertEquals(List.of("CONSOLE buy lamp", "CONSOLE fred"), ran);
    }

    @Test
    void aTitleReachesTheBungeePlayer() throws Exception {
        start().handle("join gina");
        PrintStream console = System.out;
        ByteArrayOutputStream shown = new ByteArrayOutputStream();
        System.setOut(new PrintStream(shown, true, StandardCharsets.UTF_8));
        try {
            new BungeeServer().getPlayer("gina").sendTitle("§6Welcome", "to the proxy", 10, 70, 20);
        } finally {
            System.setOut(console);
        }
        assertEquals(List.of("[title to gina] §6Welcome", "[subtitle to gina] §fto the proxy", "[title ticks to gina] [10, 70, 20]"), shown.toString(StandardCharsets.UTF_8).lines().filter(line -> line.contains(" to gina]")).collect(Collectors.toList()));
    }
}
