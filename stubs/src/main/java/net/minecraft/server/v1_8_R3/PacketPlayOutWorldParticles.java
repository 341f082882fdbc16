// Stand-in for the 1.8 R3 server internals (NMS, not served here): only the members this project uses.
package net.minecraft.server.v1_8_R3;

public class PacketPlayOutWorldParticles implements Packet<Object> {
    private final EnumParticle particle;
    private final boolean longDistance;
    private final float x;
    private final float y;
    private final float z;
    private final float offsetX;
    private final float offsetY;
    private final float offsetZ;
    private final float speed;
    private final int count;
    private final int[] data;

    public PacketPlayOutWorldParticles(EnumParticle particle, boolean longDistance, float x, float y, float z,
            float offsetX, float offsetY, float offsetZ, float speed, int count, int... data) {
        this.particle = particle;
        this.longDistance = longDistance;
        this.x = x;
        this.y = y;
        this.z = z;
        this.offsetX = offsetX;
        this.offsetY = offsetY;
        this.offsetZ = offsetZ;
        this.speed = speed;
        this.count = count;
        this.data = data;
    }
}
