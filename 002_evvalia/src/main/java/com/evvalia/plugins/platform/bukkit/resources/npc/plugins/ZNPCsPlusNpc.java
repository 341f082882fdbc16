package com.evvalia.plugins.platform.bukkit.resources.npc.plugins;

import com.evvalia.plugins.platform.bukkit.resources.npc.INpcPlugin;
import com.evvalia.plugins.platform.bukkit.resources.npc.Npc;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import lol.pyr.znpcsplus.api.NpcApi;
import lol.pyr.znpcsplus.api.NpcApiProvider;
import lol.pyr.znpcsplus.api.event.NpcInteractEvent;
import lol.pyr.znpcsplus.api.interaction.InteractionType;
import lol.pyr.znpcsplus.api.npc.NpcEntry;
import lol.pyr.znpcsplus.util.NpcLocation;

import org.bukkit.Location;
import org.bukkit.event.EventHandler;

/**
 * NPCs through ZNPCsPlus: each Npc is one player NPC of its registry under the Npc's id, enabled
 * while spawned. Loaded by NpcAPI by name.
 */
public class ZNPCsPlusNpc implements INpcPlugin {

   private final Map<String, Npc> npcs = new ConcurrentHashMap<>();
   private NpcApi api;

   @Override
   public String getName() { return "ZNPCsPlus"; }

   @Override
   public boolean initialize() {
      api = NpcApiProvider.get();
      return api != null;
   }

   @Override
   public boolean isInitialized() { return api != null; }

   @Override
   public boolean isSpawned(Npc npc) {
      NpcEntry entry = api.getNpcRegistry().getById(npc.getId());
      return entry != null && entry.getNpc().isEnabled();
   }

   /**
    * An entry left under the same id is deleted first, so each spawn makes a fresh one.
    */
   @Override
   public boolean spawnNpc(Npc npc, Location location) {
      despawnNpc(npc);
      NpcEntry entry = api.getNpcRegistry().create(npc.getId(), location.getWorld(),
              api.getNpcTypeRegistry().getByName("player"), new NpcLocation(location));
      entry.getNpc().setEnabled(true);
      npcs.put(entry.getId(), npc);
      npc.setEntityId(entry.getId());
      return true;
   }

   @Override
   public void despawnNpc(Npc npc) {
      npcs.remove(npc.getId());
      api.getNpcRegistry().delete(npc.getId());
   }

   @Override
   public List<String> getAliases() { return Arrays.asList("ZNPCsPlus", "ZNPCs"); }

   /**
    * Any click but a left one counts as a right click.
    */
   @EventHandler
   public void onInteract(NpcInteractEvent event) {
      Npc npc = npcs.get(event.getEntry().getId());
      if (npc != null) npc.callInteract(event.getPlayer(), event.getClickType() != InteractionType.LEFT_CLICK);
   }
}
