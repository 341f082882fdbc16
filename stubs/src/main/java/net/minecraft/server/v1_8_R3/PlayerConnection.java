// Stand-in for the 1.8 R3 server internals (NMS, not served here): only the members this project uses.
package net.minecraft.server.v1_8_R3;

public abstract class PlayerConnection {
    public abstract void sendPacket(Packet<?> packet);
}
