// Stand-in for CraftBukkit 1.8 R3's server (not served here): the stand-in host under the package
// that names the server version, whose players are CraftPlayers with a connection that keeps the
// packets sent to them.
package org.bukkit.craftbukkit.v1_8_R3;

import net.minecraft.server.v1_8_R3.EntityPlayer;
import net.minecraft.server.v1_8_R3.PlayerConnection;
import org.bukkit.craftbukkit.v1_8_R3.entity.CraftPlayer;
import org.bukkit.entity.Player;
import standin.bukkit.StandInServer;

public class CraftServer extends StandInServer {
    @Override
    public String getBukkitVersion() {
        return "1.8.8-R0.1-SNAPSHOT";
    }

    @Override
    protected Player fakePlayer(String name) {
        return new CraftPlayer(new EntityPlayer(new PlayerConnection()), super.fakePlayer(name));
    }
}
