// Stand-in for the ZNPCsPlus API (another plug-in, not served here): only the members this project uses.
package lol.pyr.znpcsplus.api.npc;

import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class NpcTypeRegistry {
    private final Map<String, NpcType> types = new ConcurrentHashMap<>();

    public NpcType getByName(String name) {
        return types.computeIfAbsent(name.toLowerCase(Locale.ROOT), NpcType::new);
    }
}
