package com.evvalia.plugins.platform.universal.command;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.evvalia.core.platform.bukkit.StandInCore;
import com.evvalia.core.utils.velocity.command.VelocityUniversalCommand;
import com.evvalia.plugins.PluginInfo;
import com.evvalia.plugins.loader.interfaces.LoaderBootstrap;
import com.evvalia.plugins.platform.universal.compatibility.velocity.command.VelocityCommandSender;
import com.evvalia.plugins.platform.universal.player.UniversalPlayer;
import com.evvalia.plugins.platform.velocity.loader.VelocityLoader;
import com.velocitypowered.api.command.CommandSource;

import java.lang.reflect.Proxy;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class UniversalCommandTest {

    static final List<String> greeted = new ArrayList<>();
    static UniversalPlayer<?> lastPlayer;

    /** A product's universal command: /hello <name>. */
    public static class HelloCommand extends UniversalCommand {
        public HelloCommand() {
            super("hello");
        }

        public boolean onExecute(UniversalSender<?> sender, String label, String[] args) {
            lastPlayer = player;
            greeted.add(sender.getName() + (sender.isPlayer() ? " (player) " : " ") + args[0]);
            return true;
        }
    }

    /** A Velocity plug-in's bootstrap, as the Velocity loader creates it. */
    public static class VelocityBootstrap implements LoaderBootstrap<VelocityLoader> {
        private final VelocityLoader plugin;

        public VelocityBootstrap(VelocityLoader plugin) {
            this.plugin = plugin;
        }

        public String getName() { return "EvvaLia"; }
        public String getVersion() { return "1"; }
        public VelocityLoader getPlugin() { return plugin; }
        public void load() { }
        public void enable() { }
        public void disable() { }
        public void reload() { }
        public PluginInfo pluginInfo() { return null; }
    }

    // The Velocity core's plug-in loader stops on hidden strings (ConsoleLogger), so the command's
    // own flow (VelocityCommand.execute, which reads the loader's messages) is not reached: the
    // adapter is called where that flow hands on to it. A player is left out: UniversalPlayer keeps
    // the first host's universal server of the JVM, here the Bukkit one of the other test.
    @Test
    void aUniversalCommandRunsThroughTheVelocityAdapter() {
        com.evvalia.core.platform.velocity.EvvaLiaHolder.init(new VelocityLoader(null, VelocityBootstrap.class.getName(), null, null, "EvvaLia", "1", null));
        VelocityUniversalCommand command = new VelocityUniversalCommand(new HelloCommand());
        CommandSource console = (CommandSource) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[]{CommandSource.class},
                (proxy, method, args) -> null);
        greeted.clear();

        command.onExecute(new VelocityCommandSender(console), "hello", new String[]{"gina"});

        assertEquals(List.of("Console gina"), greeted);
    }

    @Test
    void aUniversalCommandRunsOnTheBukkitHostForAPlayerAndTheConsole() throws Exception {
        StandInCore core = StandInCore.start();
        core.getBukkitPluginLoader().registerCommand(HelloCommand.class);
        greeted.clear();
        StandInCore.SERVER.handle("join carol");
        StandInCore.tickUntil(() -> com.evvalia.core.platform.bukkit.EvvaLiaHolder.getCacheManager().getCache(StandInCore.SERVER.getPlayer("carol")) != null);

        StandInCore.SERVER.handle("as carol /hello dave");
        StandInCore.SERVER.handle("hello erin");

        assertEquals(List.of("carol (player) dave", "CONSOLE erin"), greeted);
        assertNull(lastPlayer);
    }
}
