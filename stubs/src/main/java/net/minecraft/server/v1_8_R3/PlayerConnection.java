// Stand-in for the 1.8 R3 server internals (NMS, not served here): only the members this project uses.
// In place of a network it keeps every packet sent to its player, in order, for a test to read.
package net.minecraft.server.v1_8_R3;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class PlayerConnection {
    public final List<Packet<?>> sent = new CopyOnWriteArrayList<>();

    public void sendPacket(Packet<?> packet) {
        sent.add(packet);
    }
}
