// Stand-in for the 1.8 R3 server internals (NMS, not served here): the title packet as 1.8 builds it,
// its action (the enum is its one nested class), a component and the fade-in, stay and fade-out ticks;
// it keeps what it is given.
package net.minecraft.server.v1_8_R3;

public class PacketPlayOutTitle implements Packet<Object> {
    public final EnumTitleAction action;
    public final IChatBaseComponent component;
    public final int fadeIn;
    public final int stay;
    public final int fadeOut;

    public PacketPlayOutTitle(EnumTitleAction action, IChatBaseComponent component, int fadeIn, int stay, int fadeOut) {
        this.action = action;
        this.component = component;
        this.fadeIn = fadeIn;
        this.stay = stay;
        this.fadeOut = fadeOut;
    }

    public enum EnumTitleAction {
        TITLE, SUBTITLE, TIMES
    }
}
