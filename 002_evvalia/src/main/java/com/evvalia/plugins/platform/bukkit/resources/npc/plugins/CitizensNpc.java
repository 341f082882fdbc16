package com.evvalia.plugins.platform.bukkit.resources.npc.plugins;

import com.evvalia.plugins.platform.bukkit.resources.npc.INpcPlugin;
import com.evvalia.plugins.platform.bukkit.resources.npc.NPCTeam;
import com.evvalia.plugins.platform.bukkit.resources.npc.Npc;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.citizensnpcs.api.CitizensAPI;
import net.citizensnpcs.api.event.NPCLeftClickEvent;
import net.citizensnpcs.api.event.NPCRightClickEvent;
import net.citizensnpcs.api.npc.NPC;

import org.bukkit.Location;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;

/**
 * NPCs through Citizens: each Npc is one player NPC of the Citizens registry, named by its id,
 * whose name tag NPCTeam hides. Loaded by NpcAPI by name.
 */
public class CitizensNpc implements INpcPlugin {

   private final Map<String, NPC> npcs = new ConcurrentHashMap<>();
   private final Map<Integer, Npc> byCitizensId = new ConcurrentHashMap<>();
   private boolean initialized;

   @Override
   public String getName() { return "Citizens"; }

   @Override
   public boolean initialize() {
      initialized = CitizensAPI.getNPCRegistry() != null;
      return initialized;
   }

   @Override
   public boolean isInitialized() { return initialized; }

   @Override
   public boolean isSpawned(Npc npc) {
      NPC handle = npcs.get(npc.getId());
      return handle != null && handle.isSpawned();
   }

   /**
    * A spawned Npc is destroyed first, so each spawn makes a fresh Citizens NPC.
    */
   @Override
   public boolean spawnNpc(Npc npc, Location location) {
      despawnNpc(npc);
      NPC handle = CitizensAPI.getNPCRegistry().createNPC(EntityType.PLAYER, npc.getId());
      npcs.put(npc.getId(), handle);
      byCitizensId.put(handle.getId(), npc);
      npc.setEntityId(String.valueOf(handle.getId()));
      NPCTeam.getInstance().joinTeam(npc.getId());
      return handle.spawn(location);
   }

   @Override
   public void despawnNpc(Npc npc) {
      NPC handle = npcs.remove(npc.getId());
      if (handle == null) return;
      byCitizensId.remove(handle.getId());
      handle.destroy();
   }

   @Override
   public List<String> getAliases() { return Arrays.asList("Citizens", "Citizens2"); }

   @EventHandler
   public void onRightClick(NPCRightClickEvent event) { interact(event.getNPC(), event.getClicker(), true); }

   @EventHandler
   public void onLeftClick(NPCLeftClickEvent event) { interact(event.getNPC(), event.getClicker(), false); }

   private void interact(NPC handle, Player player, boolean rightClick) {
      Npc npc = byCitizensId.get(handle.getId());
      if (npc != null) npc.callInteract(player, rightClick);
   }
}
