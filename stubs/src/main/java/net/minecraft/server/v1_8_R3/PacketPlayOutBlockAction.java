// Stand-in for the 1.8 R3 server internals (NMS, not served here): only the members this project uses.
package net.minecraft.server.v1_8_R3;

public class PacketPlayOutBlockAction implements Packet<Object> {
    private final BlockPosition position;
    private final Block block;
    private final int action;
    private final int param;

    public PacketPlayOutBlockAction(BlockPosition position, Block block, int action, int param) {
        this.position = position;
        this.block = block;
        this.action = action;
        this.param = param;
    }
}
