// Stand-in for the FancyNpcs API (another plug-in, not served here): only the members this project uses.
package de.oliver.fancynpcs.api;

import java.util.function.Function;

public final class FancyNpcsPlugin {
    private static final FancyNpcsPlugin INSTANCE = new FancyNpcsPlugin();
    private final NpcManager npcManager = new NpcManager();

    public static FancyNpcsPlugin get() {
        return INSTANCE;
    }

    public Function<NpcData, Npc> getNpcAdapter() {
        return Npc::new;
    }

    public NpcManager getNpcManager() {
        return npcManager;
    }
}
