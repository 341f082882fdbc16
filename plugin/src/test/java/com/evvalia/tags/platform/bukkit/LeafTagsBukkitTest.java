package com.evvalia.tags.platform.bukkit;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.evvalia.core.platform.bukkit.StandInCore;
import com.evvalia.plugins.PluginLoader;
import com.evvalia.tags.bootstrap.BukkitBootstrap;
import com.evvalia.tags.platform.bukkit.core.TagManager;
import com.evvalia.tags.platform.bukkit.visual.BukkitTag;
import com.evvalia.tags.platform.bukkit.visual.TagCategoryData;

import com.evvalia.tags.platform.bukkit.api.TagsAPI;

import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Arrays;
import java.util.List;

import net.minecraft.server.v1_8_R3.PacketPlayOutScoreboardTeam;

import org.bukkit.Bukkit;
import org.bukkit.craftbukkit.v1_8_R3.entity.CraftPlayer;
import org.bukkit.plugin.PluginDescriptionFile;
import org.junit.jupiter.api.Test;

public class LeafTagsBukkitTest {

    /**
     * The tags plug-in starts with the core: it gets its settings files, loads its categories and
     * stops at its first tag, whose placeholders are hidden strings (BukkitTag's decrypt).
     */
    private static BukkitBootstrap tags;
    private static Throwable stop;

    private static synchronized void start() throws Exception {
        if (tags != null)
            return;
        StandInCore.start();
        tags = new BukkitBootstrap();
        URLClassLoader resources = new URLClassLoader(new URL[]{new File("../006_bukkit/src/main/resources/").toURI().toURL()}, null);
        tags.init(StandInCore.SERVER, new PluginDescriptionFile("LeafTags", "1", BukkitBootstrap.class.getName()),
                new File("target/LeafTags"), null, resources);
        tags.onLoad();
        stop = assertThrows(ArrayIndexOutOfBoundsException.class, tags::onEnable);
    }

    @Test
    public void startLoadsItsFilesAndStopsAtTheFirstTag() throws Exception {
        start();
        assertTrue(Arrays.stream(stop.getStackTrace()).anyMatch(frame -> frame.getClassName().equals(BukkitTag.class.getName())));
        assertEquals(tags.getBukkitPluginLoader(), PluginLoader.getPlugin("LeafTags"));
        assertTrue(new File("target/LeafTags/prefixes/tags.yml").isFile());
        assertEquals("&7Default", TagManager.getInstance().getFallbackCategory().getDisplayName());
        assertEquals(0, TagManager.getInstance().getTags().size());
    }

    /** A tag's category is found by id, name or display name in any case; an unknown one falls back unless bypassed. */
    @Test
    public void aCategoryIsFoundByAnyOfItsNamesOrFallsBack() throws Exception {
        start();
        TagManager manager = TagManager.getInstance();
        TagCategoryData category = manager.getFallbackCategory();

        assertEquals(category, manager.findCategory("DEFAULT", true));
        assertEquals(category, manager.findCategory("&7default", true));
        assertEquals(null, manager.findCategory("staff", true));
        assertEquals(category, manager.findCategory("staff", false));
        assertEquals(category, manager.findCategory(null, false));
    }

    /** The tags plug-in's nametag teams, set through its API, reach the other players as team packets. */
    @Test
    public void aNametagSetThroughTheTagsApiReachesAnotherPlayer() throws Exception {
        start();
        StandInCore.SERVER.handle("join Tina");
        StandInCore.SERVER.handle("join Tom");
        CraftPlayer tina = (CraftPlayer) Bukkit.getPlayerExact("Tina");
        List<?> sent = ((CraftPlayer) Bukkit.getPlayerExact("Tom")).getHandle().playerConnection.sent;
        TagsAPI api = new TagsAPI(TagManager.getInstance());

        api.applyNameTag(tina, "§6[VIP] ", "", 5);
        PacketPlayOutScoreboardTeam team = (PacketPlayOutScoreboardTeam) sent.get(sent.size() - 2);
        PacketPlayOutScoreboardTeam join = (PacketPlayOutScoreboardTeam) sent.get(sent.size() - 1);
        assertEquals(0, team.h);
        assertEquals("§6[VIP] ", team.c);
        assertEquals(3, join.h);
        assertEquals(team.a, join.a);
        assertEquals(List.of("Tina"), List.copyOf(join.g));

        api.setSuffix(tina, " §7*");
        team = (PacketPlayOutScoreboardTeam) sent.get(sent.size() - 1);
        assertEquals("§6[VIP] ", team.c);
        assertEquals(" §7*", team.d);
        assertEquals(List.of("Tina"), List.copyOf(team.g));

        // Tom shares Tina's team, then takes another prefix at the same priority: he gets a team of
        // his own and Tina's prefix stays.
        CraftPlayer tom = (CraftPlayer) Bukkit.getPlayerExact("Tom");
        String vip = team.a;
        api.applyNameTag(tom, "§6[VIP] ", " §7*", 5);
        assertEquals(List.of("Tom"), List.copyOf(((PacketPlayOutScoreboardTeam) sent.get(sent.size() - 1)).g));
        assertEquals(vip, ((PacketPlayOutScoreboardTeam) sent.get(sent.size() - 1)).a);
        api.applyNameTag(tom, "§c[MOD] ", "", 5);
        PacketPlayOutScoreboardTeam mod = (PacketPlayOutScoreboardTeam) sent.get(sent.size() - 2);
        assertEquals("§c[MOD] ", mod.c);
        assertNotEquals(vip, mod.a);
        assertTrue(sent.stream().map(PacketPlayOutScoreboardTeam.class::cast).filter(packet -> packet.a.equals(vip) && (packet.h == 0 || packet.h == 2))
                .allMatch(packet -> packet.c.equals("§6[VIP] ")));

        // A hidden nametag stays hidden when its prefix changes; a player with no tag has no prefix.
        com.evvalia.tags.platform.bukkit.nametag2.TagManager nametags = TagManager.getInstance().getTagAnimator().getNameTagManager();
        nametags.getProvider().setTagHidden("Tom", "§7", "", null, false);
        nametags.getProvider().setPrefix(tom, "§8");
        assertFalse(nametags.getTag("Tom").isVisible());
        assertNull(api.getCurrentPrefix(tina));
        assertNull(api.getCurrentAboveName(tina));
    }
}
