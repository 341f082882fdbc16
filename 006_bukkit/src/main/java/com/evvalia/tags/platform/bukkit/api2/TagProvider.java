package com.evvalia.tags.platform.bukkit.api2;

import com.evvalia.tags.platform.bukkit.nametag2.NameTag;

import java.util.List;

import org.bukkit.entity.Player;

/**
 * Sets players' nametags through scoreboard teams sent as packets.
 */
public interface TagProvider {

    String getName();

    void setTagFull(String playerName, String prefix, String suffix, String color, int priority, boolean hidden, boolean visible);

    /** Takes the player out of their team; a team left empty is removed. */
    NameTag lookup(String name);

    NameTag merge(String playerName, NameTag team);

    NameTag find(String name);

    void refreshPlayer(Player player);

    void assign(String teamName, NameTag team);

    NameTag create(String playerName);

    void attach(String playerName, NameTag team);

    void setTag(String playerName, String prefix, String suffix, String color);

    void setTagOptions(String playerName, String prefix, String suffix, String color, int priority, boolean visible);

    void setTagHidden(String playerName, String prefix, String suffix, String color, boolean visible);

    void setTagPriority(String playerName, String prefix, String suffix, String color, int priority);

    void setTagFlags(String playerName, String prefix, String suffix, String color, int priority, boolean hidden, boolean visible);

    void refresh();

    void apply(NameTag team);

    boolean matchesAll(NameTag team, String... playerNames);

    boolean matchesAny(NameTag team, List<String> playerNames);

    void sendTeamCreate(NameTag team);

    void rename(NameTag team, String playerName);

    void setPrefix(Player player, String prefix);

    NameTag parse(String playerName);
}
