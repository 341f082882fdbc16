package com.evvalia.plugins.platform.universal.command;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.evvalia.core.platform.bungee.EvvaLiaHolder;
import com.evvalia.core.utils.bungee.command.BungeeCommandAdapter;
import com.evvalia.plugins.platform.bungee.command.BungeeSender;
import com.evvalia.plugins.platform.bungee.loader.BungeeLoader;
import com.evvalia.plugins.platform.universal.UniversalServer;
import com.evvalia.plugins.platform.universal.compatibility.bungee.BungeeServer;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import net.md_5.bungee.api.CommandSender;
import net.md_5.bungee.api.ProxyServer;
import net.md_5.bungee.api.plugin.Command;

import org.junit.jupiter.api.Test;

import standin.bungee.StandInProxy;
import sun.reflect.ReflectionFactory;

/** The universal layer on the stand-in BungeeCord proxy (its own test JVM: the holders keep the first host set). */
class BungeeUniversalTest {

    private static StandInProxy proxy;

    private static synchronized StandInProxy start() throws Exception {
        if (proxy == null) {
            ProxyServer.setInstance(proxy = new StandInProxy());
            UniversalServer.setServer(new BungeeServer());
            // Plugin() takes only the proxy's plugin class loader, which leaves the class path's classes to its
            // parent; the core's loader is made without its constructors.
            EvvaLiaHolder.init((BungeeLoader) ReflectionFactory.getReflectionFactory()
                    .newConstructorForSerialization(BungeeLoader.class, Object.class.getDeclaredConstructor()).newInstance());
        }
        return proxy;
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
            new BungeeServer().getPlayer("gina").sendTitle("§6Welcome", "to the proxy");
        } finally {
            System.setOut(console);
        }
        assertEquals(List.of("[title to gina] §6Welcome", "[subtitle to gina] §fto the proxy"), shown.toString(StandardCharsets.UTF_8).lines().collect(Collectors.toList()));
    }
}
