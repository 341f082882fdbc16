package com.evvalia.plugins.platform.bukkit.placeholders;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.evvalia.core.platform.bukkit.StandInCore;
import com.evvalia.plugins.platform.bukkit.resources.strings.StringConditions;
import com.evvalia.plugins.platform.bukkit.resources.strings.StringUtils;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.SimplePluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.junit.jupiter.api.Test;

class PlaceholdersTest {

    @Test
    void aPlaceholderAndAConditionAreReplacedInText() {
        StandInCore core = StandInCore.start();
        JavaPlugin placeholderAPI = new JavaPlugin() { };
        placeholderAPI.init(StandInCore.SERVER, new PluginDescriptionFile("PlaceholderAPI", "2.11", "me.clip.placeholderapi.PlaceholderAPIPlugin"), null, null, null);
        ((SimplePluginManager) StandInCore.SERVER.getPluginManager()).addPlugin(placeholderAPI);
        StandInCore.SERVER.handle("join erin");
        StandInCore.SERVER.handle("join frank");
        StandInCore.SERVER.handle("perm erin shop.vip");
        new Placeholders(core.getBukkitPluginLoader()) {
            public String onPlaceholderRequest(Player p, String str) {
                return str.equals("coins") ? p.getName().length() + "0" : null;
            }
        };
        StringConditions.loadConditions();

        String text = "%evvalia_coins% coins <haspermission=\"shop.vip\">VIP</haspermission=\"Guest\">";
        assertEquals("40 coins VIP", StringUtils.replace(Bukkit.getPlayerExact("erin"), text, true));
        assertEquals("50 coins Guest", StringUtils.replace(Bukkit.getPlayerExact("frank"), text, true));
    }
}
