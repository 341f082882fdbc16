// Stand-in for CraftBukkit 1.8 R3 (not served here): only the members this project uses.
package org.bukkit.craftbukkit.v1_8_R3.entity;

import net.minecraft.server.v1_8_R3.EntityPlayer;
import org.bukkit.entity.Player;

public abstract class CraftPlayer implements Player {
    private final EntityPlayer handle;

    protected CraftPlayer(EntityPlayer handle) {
        this.handle = handle;
    }

    public EntityPlayer getHandle() {
        return handle;
    }
}
