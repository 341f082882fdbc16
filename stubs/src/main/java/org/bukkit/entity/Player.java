// Stand-in for the Bukkit API (not served here): only the members this project uses.
package org.bukkit.entity;

import java.net.InetSocketAddress;
import org.bukkit.Location;
import org.bukkit.OfflinePlayer;
import org.bukkit.Particle;
import org.bukkit.Sound;

public interface Player extends HumanEntity, OfflinePlayer {
    String getDisplayName();

    InetSocketAddress getAddress();

    void kickPlayer(String message);

    void chat(String message);

    void playSound(Location location, Sound sound, float volume, float pitch);

    void sendPluginMessage(org.bukkit.plugin.Plugin source, String channel, byte[] message);

    org.bukkit.scoreboard.Scoreboard getScoreboard();

    void setScoreboard(org.bukkit.scoreboard.Scoreboard scoreboard);

    void setPlayerListHeaderFooter(String header, String footer);

    String getPlayerListHeader();

    String getPlayerListFooter();

    void spawnParticle(Particle particle, Location location, int count);

    void spawnParticle(Particle particle, Location location, int count, double offsetX, double offsetY, double offsetZ, double extra);

    <T> void spawnParticle(Particle particle, Location location, int count, double offsetX, double offsetY, double offsetZ, double extra, T data);
}
