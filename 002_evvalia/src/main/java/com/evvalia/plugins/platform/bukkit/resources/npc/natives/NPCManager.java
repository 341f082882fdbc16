/*
 * Static registry of LeafNPC instances, held in a Caffeine cache keyed by id and built with no
 * eviction settings. Lookups scan every value and compare ids ignoring case, while put and
 * invalidate use the exact id key.
 */
package com.evvalia.plugins.platform.bukkit.resources.npc.natives;

import com.evvalia.plugins.platform.commons.resources.caffeine.cache.Cache;
import com.evvalia.plugins.platform.commons.resources.caffeine.cache.Caffeine;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.bukkit.Location;
import org.bukkit.World;

public class NPCManager {
   private static final Cache<String, LeafNPC> npcs = Caffeine.newBuilder().build();

   public static boolean isRegistered(String id) {
      // Ignores case, so with "Shop" registered, "shop" also counts as registered.
      return npcs.asMap().values().stream().anyMatch(npc -> npc.getId().equalsIgnoreCase(id));
   }

   public static void registerNPC(LeafNPC npc) {
      npcs.put(npc.getId(), npc);
   }

   public static void unregisterNPC(LeafNPC npc) {
      // entries are keyed by the NPC id
      npcs.invalidate(npc.getId());
   }

   public static boolean isSpawned(String id) {
      LeafNPC npc = NPCManager.getNPC(id);
      return npc != null && npc.isSpawned();
   }

   public static List<LeafNPC> getNPCs(World world) {
      List<LeafNPC> npcz = new ArrayList<>();
      for (LeafNPC npc : NPCManager.npcs.asMap().values()) {
         // Worlds are compared by reference; despawned NPCs have no location and are left out.
         if (npc.getLocation() != null && npc.getLocation().getWorld() == world) {
            npcz.add(npc);
         }
      }
      return npcz;
   }

   /**
    * A despawned NPC has a null location, so a null argument returns the first despawned NPC
    * found.
    */
   public static LeafNPC getNPC(Location location) {
      for (LeafNPC npc : NPCManager.npcs.asMap().values()) {
         // Compares by value, so an equal Location object also matches.
         if (Objects.equals(npc.getLocation(), location)) {
            return npc;
         }
      }
      return null;
   }

   public static LeafNPC getNPC(String id) {
      for (LeafNPC npc : NPCManager.npcs.asMap().values()) {
         // Matches either the backend entity id or the NPC id, ignoring case; with several
         // matches, the one returned depends on map iteration order.
         if ((npc.getEntityId() != null && npc.getEntityId().equalsIgnoreCase(id)) || npc.getId().equalsIgnoreCase(id)) {
            return npc;
         }
      }
      return null;
   }

   public static void unspawnAll() {
      // Each NPC is despawned from a snapshot of the values before the cache is emptied.
      for (LeafNPC npc : new ArrayList<>(npcs.asMap().values()))
         npc.unspawn();

      npcs.invalidateAll();
   }

   public static Cache<String, LeafNPC> getNPCs() {
      return npcs;
   }
}
