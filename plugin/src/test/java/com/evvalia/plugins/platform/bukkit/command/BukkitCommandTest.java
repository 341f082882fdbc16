package com.evvalia.plugins.platform.bukkit.command;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.evvalia.core.platform.bukkit.EvvaLiaHolder;
import com.evvalia.core.platform.bukkit.StandInCore;
import com.evvalia.core.platform.commons.cache.cooldown.Cooldown;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.bukkit.entity.Player;
import org.junit.jupiter.api.Test;

class BukkitCommandTest {

    static final List<String> bought = new ArrayList<>();
    static Player lastPlayer;

    /** A product's command: /shop hands on to its sub-command buy. */
    public static class ShopCommand extends BukkitCommand {
        public ShopCommand() {
            super("shop");
            console = true;
            setSubCommands(new BuySubCommand());
        }

        public boolean onExecute(Object sender, String label, String[] args) {
            lastPlayer = player;
            return getSubCommand(args[0]).execute(((BukkitSender) sender).getCommandSender(), args[0], Arrays.copyOfRange(args, 1, args.length));
        }

        public List<String> tabComplete() {
            return null;
        }
    }

    /** Needs shop.buy and waits a minute between two purchases. */
    static class BuySubCommand extends BukkitSubCommand {
        BuySubCommand() {
            super("buy", "Buys an item", null);
            console = true;
            setPermission("shop.buy");
        }

        public boolean onExecute(Object sender, String label, String[] args) {
            bought.add(getSender().getName() + " " + args[0]);
            if (getSender().isPlayer())
                getCacheUser().getCooldowns().addCooldown(new Cooldown(getCacheUser(), this).setMessage("Wait %timer%").setSeconds(60));
            return true;
        }
    }

    @Test
    void aSubCommandRunsForAPermittedPlayerOnceUntilItsCooldownEndsAndForTheConsole() throws Exception {
        StandInCore core = StandInCore.start();
        core.getBukkitPluginLoader().registerCommand(ShopCommand.class);
        StandInCore.SERVER.handle("join alice");
        StandInCore.SERVER.handle("perm alice shop.buy");
        StandInCore.tickUntil(() -> EvvaLiaHolder.getCacheManager().getCache(StandInCore.SERVER.getPlayer("alice")) != null);

        PrintStream console = System.out;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        System.setOut(new PrintStream(out, true));
        try {
            StandInCore.SERVER.handle("as alice /shop buy apple");
            StandInCore.SERVER.handle("as alice /shop buy pear");
            StandInCore.SERVER.handle("shop buy bread");
        } finally {
            System.setOut(console);
        }

        assertEquals(List.of("alice apple", "CONSOLE bread"), bought);
        assertNull(lastPlayer);
        assertEquals("", new ShopCommand().getArgs(new String[]{"buy"}, 1));
        assertTrue(out.toString().contains("[to alice] Wait 1 minuto"), out.toString());
    }
}
