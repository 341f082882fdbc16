// Stand-in for the Citizens API (another plug-in, not served here): only the members this project uses.
package net.citizensnpcs.api;

import net.citizensnpcs.api.npc.NPCRegistry;

public final class CitizensAPI {
    private static final NPCRegistry REGISTRY = new NPCRegistry();

    public static NPCRegistry getNPCRegistry() {
        return REGISTRY;
    }
}
