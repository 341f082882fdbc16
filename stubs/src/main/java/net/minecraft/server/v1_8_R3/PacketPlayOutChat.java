// Stand-in for the 1.8 R3 server internals (NMS, not served here): the chat packet as 1.8 builds it,
// a component and its position (0 chat, 1 system, 2 action bar; a message given none is a system
// one); it keeps what it is given.
package net.minecraft.server.v1_8_R3;

public class PacketPlayOutChat implements Packet<Object> {
    public final IChatBaseComponent component;
    public final byte position;

    public PacketPlayOutChat(IChatBaseComponent component) {
        this(component, (byte) 1);
    }

    public PacketPlayOutChat(IChatBaseComponent component, byte position) {
        this.component = component;
        this.position = position;
    }
}
