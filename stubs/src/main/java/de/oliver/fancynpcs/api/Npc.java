// Stand-in for the FancyNpcs API (another plug-in, not served here): only the members this project uses.
// Created NPCs are shown to every player from spawnForAll until removeForAll.
package de.oliver.fancynpcs.api;

public class Npc {
    private final NpcData data;
    private boolean created;
    private boolean shown;

    public Npc(NpcData data) {
        this.data = data;
    }

    public NpcData getData() { return data; }
    public boolean isShown() { return shown; }

    public void create() {
        created = true;
    }

    public void spawnForAll() {
        if (!created) throw new IllegalStateException("NPC " + data.getName() + " was not created");
        shown = true;
    }

    public void removeForAll() {
        shown = false;
    }
}
