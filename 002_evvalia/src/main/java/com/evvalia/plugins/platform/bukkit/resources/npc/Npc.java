/*
 * Holds one NPC's settings and spawn state, and forwards spawning and despawning to the INpcPlugin
 * backend it was created with. The spawned flag mirrors the backend's answer from spawnNpc and is
 * cleared by despawn. setSkin respawns at the stored location when the NPC is already up.
 * Interaction goes to an optional NPCInteract handler.
 */
package com.evvalia.plugins.platform.bukkit.resources.npc;

import com.evvalia.plugins.platform.bukkit.resources.items.MojangSkin;
import com.evvalia.plugins.platform.bukkit.resources.npc.natives.NPCInteract;
import com.evvalia.plugins.platform.bukkit.resources.npc.natives.NpcInteractEvent;

import org.bukkit.Location;
import org.bukkit.entity.Player;

public class Npc {
   private String id;
   private String entityId;
   private INpcPlugin plugin;
   private MojangSkin skin;
   private boolean glowing;
   private Location location;
   private boolean lookAtPlayer = true;
   private boolean mirrorSkin = false;
   private boolean imitatePlayer = false;
   private boolean spawned;
   private NPCInteract interact;

   public Npc(String id, INpcPlugin plugin) {
      // The id always ends in "NPC": "shop" becomes "shopNPC", while "shopNPC" is kept as is.
      this.id = id.endsWith("NPC") ? id : id + "NPC";
      this.plugin = plugin;
   }

   public String getId() {
      return this.id;
   }

   public INpcPlugin getPlugin() {
      return this.plugin;
   }

   public String getEntityId() {
      return this.entityId;
   }

   public boolean isLookAtPlayer() {
      return this.lookAtPlayer;
   }
   public void setLookAtPlayer(boolean lookAtPlayer) { this.lookAtPlayer = lookAtPlayer; }

   public boolean isMirrorSkin() { return this.mirrorSkin; }

   public void setMirrorSkin(boolean mirrorSkin) { this.mirrorSkin = mirrorSkin; }

   public boolean isImitatePlayer() { return this.imitatePlayer; }

   public void setImitatePlayer(boolean imitatePlayer) { this.imitatePlayer = imitatePlayer; }
   public void setEntityId(String entityId) { this.entityId = entityId; }

   public boolean isGlowing() { return glowing; }

   public void setGlowing(boolean glowing) { this.glowing = glowing; }

   public Location getLocation() { return this.location; }

   public void setLocation(Location location) { this.location = location; }

   public MojangSkin getSkin() { return this.skin; }
   public void setSkin(MojangSkin skin) {
      this.skin = skin;
      // Only a spawned NPC is respawned, so a skin set before the first spawn is just stored.
      if (this.isSpawned()) {
         this.spawn(this.location);
      }
   }

   public NPCInteract getInteract() { return this.interact; }
   public void setInteract(NPCInteract interact) { this.interact = interact; }

   public boolean isSpawned() { return this.spawned; }
   public void setSpawned(boolean spawned) { this.spawned = spawned; }

   /**
    * Uses the stored location and records whether the backend reported success.
    */
   public void spawn() { this.spawned = this.plugin.spawnNpc(this, this.location); }
   public void spawn(Location location) {
      this.location = location;
      // The location is kept even when the backend returns false, so a later spawn() retries at
      // the same place.
      this.spawned = this.plugin.spawnNpc(this, location);
   }
   public void despawn() {
      // The backend is asked to despawn only when this object believes it is spawned.
      if (!this.spawned) {
         return;
      }
      this.plugin.despawnNpc(this);
      this.spawned = false;
   }
   /**
    * Builds the event here; without a handler nothing happens.
    */
   public void callInteract(Player whoClicked, boolean rightClick) {
      if (this.interact != null) {
         this.interact.onInteract(new NpcInteractEvent(whoClicked, this, rightClick));
      }
   }
   public void callInteract(NpcInteractEvent npcInteractEvent) {
      if (this.interact != null) {
         this.interact.onInteract(npcInteractEvent);
      }
   }
}
