// Stand-in for the SimpleClans API (not served here): only the members this project uses.
package net.sacredlabyrinth.phaed.simpleclans;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Clan {
    private final List<ClanPlayer> members;

    public Clan(ClanPlayer... members) {
        this.members = new ArrayList<>(Arrays.asList(members));
    }

    /** The members whose player is on the server now. */
    public List<ClanPlayer> getOnlineMembers() {
        List<ClanPlayer> online = new ArrayList<>();
        for (ClanPlayer member : members) {
            if (member.toPlayer() != null) {
                online.add(member);
            }
        }
        return online;
    }
}
