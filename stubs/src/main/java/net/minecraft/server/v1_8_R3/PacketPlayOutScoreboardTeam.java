// Stand-in for the 1.8 R3 server internals (NMS, not served here): the team packet's fields as 1.8
// has them (name, display name, prefix, suffix, name tag visibility, colour, members, mode, pack
// options); the code fills them by reflection.
package net.minecraft.server.v1_8_R3;

import java.util.ArrayList;
import java.util.Collection;

public class PacketPlayOutScoreboardTeam implements Packet<Object> {
    public String a = "";
    public String b = "";
    public String c = "";
    public String d = "";
    public String e = "always";
    public int f = -1;
    public Collection<String> g = new ArrayList<>();
    public int h;
    public int i;
}
