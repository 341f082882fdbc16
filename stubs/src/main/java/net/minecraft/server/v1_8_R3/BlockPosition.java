// Stand-in for the 1.8 R3 server internals (NMS, not served here): only the members this project uses.
package net.minecraft.server.v1_8_R3;

public class BlockPosition {
    private final int x;
    private final int y;
    private final int z;

    public BlockPosition(int x, int y, int z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }
}
