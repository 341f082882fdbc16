package com.evvalia.plugins.platform.bukkit.resources.strings.conditions;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.lang.reflect.Proxy;

import org.bukkit.entity.Player;
import org.junit.jupiter.api.Test;

class WhenAndPermissionPatternTest {

    @Test
    void whenShowsTheOtherTextOnlyWhenTheContentMatches() {
        WhenPattern when = new WhenPattern();
        assertEquals("Clan: none", when.process(null, "Clan: <when=\"empty\"></when=\"none\">"));
        assertEquals("Rank: default", when.process(null, "Rank: <when=\"MEMBER\">member</when=\"default\">"));
        assertEquals("Rank: vip", when.process(null, "Rank: <when=\"MEMBER\">vip</when=\"default\">"));
        assertEquals("A Y", new WhenComplexPattern().process(null, "<whencomplex=\"empty\":\"x\"></whencomplex=\"A\"> <whencomplex=\"yes\":\"N\">yes</whencomplex=\"Y\">"));
        assertEquals("ok", new WhenEasyPattern().process(null, "<when var=\"7\" equals=\">=5\">ok</when>"));
    }

    @Test
    void hasPermissionShowsTheContentToHoldersAndTheOtherTextToTheRest() {
        Player holder = player("tags.vip");
        String text = "<haspermission=\"tags.vip\">VIP</haspermission=\"Guest\">";
        assertEquals("VIP", new hasPermissionPattern().process(holder, text));
        assertEquals("Guest", new hasPermissionPattern().process(player("other"), text));
    }

    private static Player player(String permission) {
        return (Player) Proxy.newProxyInstance(Player.class.getClassLoader(), new Class<?>[]{Player.class},
                (proxy, method, args) -> method.getName().equals("hasPermission") ? permission.equals(args[0]) : false);
    }
}
