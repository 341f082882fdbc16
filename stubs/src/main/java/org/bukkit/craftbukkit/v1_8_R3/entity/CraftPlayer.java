// Stand-in for CraftBukkit 1.8 R3 (not served here): only the members this project uses. The
// stand-in host's player it wraps answers every Player call; the handle holds its connection.
package org.bukkit.craftbukkit.v1_8_R3.entity;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import net.minecraft.server.v1_8_R3.EntityPlayer;
import org.bukkit.Location;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.metadata.MetadataValue;

public class CraftPlayer implements Player {
    private final EntityPlayer handle;
    private final Player player;
    /** The sounds played for this player, each as "sound volume pitch", for a test to read. */
    public final List<String> played = new ArrayList<>();

    public CraftPlayer(EntityPlayer handle, Player player) {
        this.handle = handle;
        this.player = player;
    }

    public EntityPlayer getHandle() {
        return handle;
    }

    public String getDisplayName() { return player.getDisplayName(); }
    public InetSocketAddress getAddress() { return player.getAddress(); }
    public void kickPlayer(String message) { player.kickPlayer(message); }
    public void chat(String message) { player.chat(message); }
    public void playSound(Location location, Sound sound, float volume, float pitch) { played.add(sound + " " + volume + " " + pitch); player.playSound(location, sound, volume, pitch); }
    public void sendPluginMessage(org.bukkit.plugin.Plugin source, String channel, byte[] message) { player.sendPluginMessage(source, channel, message); }
    public org.bukkit.scoreboard.Scoreboard getScoreboard() { return player.getScoreboard(); }
    public void setScoreboard(org.bukkit.scoreboard.Scoreboard scoreboard) { player.setScoreboard(scoreboard); }
    public void setPlayerListHeaderFooter(String header, String footer) { player.setPlayerListHeaderFooter(header, footer); }
    public String getPlayerListHeader() { return player.getPlayerListHeader(); }
    public String getPlayerListFooter() { return player.getPlayerListFooter(); }
    public void spawnParticle(Particle particle, Location location, int count) { player.spawnParticle(particle, location, count); }
    public void spawnParticle(Particle particle, Location location, int count, double x, double y, double z, double extra) { player.spawnParticle(particle, location, count, x, y, z, extra); }
    public <T> void spawnParticle(Particle particle, Location location, int count, double x, double y, double z, double extra, T data) { player.spawnParticle(particle, location, count, x, y, z, extra, data); }
    public Inventory getInventory() { return player.getInventory(); }
    public InventoryView openInventory(Inventory inventory) { return player.openInventory(inventory); }
    public void closeInventory() { player.closeInventory(); }
    public double getEyeHeight() { return player.getEyeHeight(); }
    public Location getEyeLocation() { return player.getEyeLocation(); }
    public Player getKiller() { return player.getKiller(); }
    public Location getLocation() { return player.getLocation(); }
    public World getWorld() { return player.getWorld(); }
    public UUID getUniqueId() { return player.getUniqueId(); }
    public boolean isDead() { return player.isDead(); }
    public boolean hasMetadata(String key) { return player.hasMetadata(key); }
    public List<MetadataValue> getMetadata(String key) { return player.getMetadata(key); }
    public boolean isOnline() { return player.isOnline(); }
    public void sendMessage(String message) { player.sendMessage(message); }
    public String getName() { return player.getName(); }
    public boolean hasPermission(String name) { return player.hasPermission(name); }
    public boolean isOp() { return player.isOp(); }

    @Override
    public String toString() {
        return "CraftPlayer{" + getName() + "}";
    }
}
