package com.evvalia.plugins.platform.bukkit.resources.permissions;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.evvalia.core.platform.bukkit.StandInCore;

import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.UUID;

import net.luckperms.api.LuckPerms;
import net.luckperms.api.LuckPermsProvider;
import net.luckperms.api.model.user.User;
import net.luckperms.api.model.user.UserManager;

import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.SimplePluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.junit.jupiter.api.Test;

class PermissionsAPITest {

    @Test
    void aPlayersGroupIsAnsweredByLuckPerms() throws Exception {
        StandInCore.start();
        UUID vip = UUID.randomUUID();
        // LuckPerms registers its API on enable; this one knows one loaded user, in the group "vip".
        User user = proxy(User.class, (name, args) -> name.equals("getPrimaryGroup") ? "vip" : null);
        UserManager users = proxy(UserManager.class, (name, args) -> name.equals("isLoaded") ? vip.equals(args[0])
                : name.equals("getUser") && vip.equals(args[0]) ? user : null);
        Method register = LuckPermsProvider.class.getDeclaredMethod("register", LuckPerms.class);
        register.setAccessible(true);
        register.invoke(null, (LuckPerms) proxy(LuckPerms.class, (name, args) -> name.equals("getUserManager") ? users : null));
        JavaPlugin luckPerms = new JavaPlugin() { };
        luckPerms.init(StandInCore.SERVER, new PluginDescriptionFile("LuckPerms", "5.4", "me.lucko.luckperms.bukkit.LPBukkitBootstrap"), null, null, null);
        luckPerms.setEnabled(true);
        ((SimplePluginManager) StandInCore.SERVER.getPluginManager()).addPlugin(luckPerms);

        PermissionsAPI.setup();

        assertEquals("LuckPerms", PermissionsAPI.getPermissionPlugin().getName());
        assertEquals("vip", PermissionsAPI.getPermissionPlugin().getPrimaryGroup(vip));
    }

    interface Answer {
        Object answer(String method, Object[] args);
    }

    @SuppressWarnings("unchecked")
    private static <T> T proxy(Class<T> type, Answer answer) {
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, method, args) -> answer.answer(method.getName(), args));
    }
}
