package com.evvalia.plugins.platform.bukkit.resources.npc.plugins;

import com.evvalia.plugins.platform.bukkit.resources.npc.INpcPlugin;
import com.evvalia.plugins.platform.bukkit.resources.npc.Npc;

import de.oliver.fancynpcs.api.FancyNpcsPlugin;
import de.oliver.fancynpcs.api.NpcData;
import de.oliver.fancynpcs.api.actions.ActionTrigger;
import de.oliver.fancynpcs.api.events.NpcInteractEvent;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Location;
import org.bukkit.event.EventHandler;

/**
 * NPCs through FancyNpcs: each Npc is one FancyNpcs NPC named by its id, registered with its
 * manager and shown to every player. Loaded by NpcAPI by name.
 */
public class FancyNpcsNpc implements INpcPlugin {

   private final Map<String, de.oliver.fancynpcs.api.Npc> npcs = new ConcurrentHashMap<>();
   private final Map<de.oliver.fancynpcs.api.Npc, Npc> byHandle = new ConcurrentHashMap<>();
   private boolean initialized;

   @Override
   public String getName() { return "FancyNpcs"; }

   @Override
   public boolean initialize() {
      initialized = FancyNpcsPlugin.get() != null;
      return initialized;
   }

   @Override
   public boolean isInitialized() { return initialized; }

   @Override
   public boolean isSpawned(Npc npc) {
      return npcs.containsKey(npc.getId());
   }

   /**
    * Glow and turning to the player are taken from the Npc; a spawned Npc is removed first.
    */
   @Override
   public boolean spawnNpc(Npc npc, Location location) {
      despawnNpc(npc);
      NpcData data = new NpcData(npc.getId(), UUID.randomUUID(), location)
              .setGlowing(npc.isGlowing())
              .setTurnToPlayer(npc.isLookAtPlayer());
      de.oliver.fancynpcs.api.Npc handle = FancyNpcsPlugin.get().getNpcAdapter().apply(data);
      FancyNpcsPlugin.get().getNpcManager().registerNpc(handle);
      handle.create();
      handle.spawnForAll();
      npcs.put(npc.getId(), handle);
      byHandle.put(handle, npc);
      npc.setEntityId(npc.getId());
      return true;
   }

   @Override
   public void despawnNpc(Npc npc) {
      de.oliver.fancynpcs.api.Npc handle = npcs.remove(npc.getId());
      if (handle == null) return;
      byHandle.remove(handle);
      handle.removeForAll();
      FancyNpcsPlugin.get().getNpcManager().removeNpc(handle);
   }

   @Override
   public List<String> getAliases() { return Arrays.asList("FancyNpcs", "FancyNPCs"); }

   @EventHandler
   public void onInteract(NpcInteractEvent event) {
      Npc npc = byHandle.get(event.getNpc());
      if (npc != null) npc.callInteract(event.getPlayer(), event.getInteractionType() == ActionTrigger.RIGHT_CLICK);
   }
}
