/*
 * Wraps an NPC definition (id, location, skin, hologram, flags and click handler) and turns it
 * into a backend Npc through the backend that NpcAPI chose, which is looked up once and shared by
 * every instance. spawn builds a fresh Npc each time, copies these settings into it and schedules
 * the backend spawn at the location. The skin, location and hologram setters respawn when the NPC
 * is already spawned. despawn drops the Npc and the location.
 */
package com.evvalia.plugins.platform.bukkit.resources.npc.natives;

import com.evvalia.core.platform.bukkit.EvvaLiaHolder;
import com.evvalia.plugins.platform.bukkit.resources.BukkitTaskScheduler;
import com.evvalia.plugins.platform.bukkit.resources.holograms.natives.Hologram;
import com.evvalia.plugins.platform.bukkit.resources.items.MojangSkin;
import com.evvalia.plugins.platform.bukkit.resources.npc.INpcPlugin;
import com.evvalia.plugins.platform.bukkit.resources.npc.Npc;
import com.evvalia.plugins.platform.bukkit.resources.npc.NpcAPI;

import java.util.Objects;
import java.util.Random;
import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.plugin.Plugin;

public class LeafNPC implements Listener {

   private static INpcPlugin platform;
   /**
    * Starts true so the first construction performs the lookup; once a lookup finds nothing it
    * turns false, and later constructions only log without asking NpcAPI again.
    */
   private static boolean platformIdentified = true;
   private final Plugin plugin;
   private final String id;
   private final Random random;
   private Location location;
   private MojangSkin skin;
   private UUID profileUuid;
   private Hologram hologram;
   private boolean imitatePlayer = false;
   private boolean lookAtPlayer = true;
   private boolean mirrorSkin = false;
   private boolean glow = false;
   private Npc npc;
   private NPCInteract interact;

   public LeafNPC(String id) {
      this(EvvaLiaHolder.getInstance(), id, null, null);
   }

   public LeafNPC(Plugin plugin, String id) {
      this(plugin, id, null, null);
   }

   public LeafNPC(Plugin plugin, String id, Location location) {
      this(plugin, id, location, null);
   }

   public LeafNPC(Plugin plugin, String id, MojangSkin skin) {
      this(plugin, id, null, skin);
   }

   public LeafNPC(Plugin plugin, String id, Location location, MojangSkin skin) {
      // A null plugin falls back to the holder plugin, which also owns the scheduled spawn tasks.
      this.plugin = plugin != null ? plugin : EvvaLiaHolder.getInstance();
      this.id = id;
      this.random = new Random();
      this.location = location;

      this.skin = skin;
      // With a skin, the profile id is the skin's player id; otherwise it is a random one.
      this.profileUuid = skin != null ? skin.getMojangPlayerUID() : UUID.randomUUID();
      ensurePlatformInitialized(this.plugin);
   }

   /**
    * Synchronized so concurrent constructions look up the backend only once; NpcAPI.setup
    * registered its listener.
    */
   private static synchronized void ensurePlatformInitialized(Plugin plugin) {
      // Reached after a failed lookup: NpcAPI.setup must have picked a backend before the first
      // LeafNPC is built, or no instance will ever spawn.
      if (!platformIdentified) {
         EvvaLiaHolder.getInstance().getLoggingProvider()
                 .severe("Nenhum plugin de NPCs encontrado! Experimente algum dos seguintes plugins em seu servidor: Citizens (1.8+), ZNPCsPlus (1.8+) ou FancyNpcs (1.19+)");
         return;
      }
      if (platform != null) {
         return;
      }
      platform = NpcAPI.getNpcPlugin();
      platformIdentified = platform != null;
      if (!platformIdentified) {
         EvvaLiaHolder.getInstance().getLoggingProvider()
                 .severe("Nenhum plugin de NPCs encontrado! Experimente algum dos seguintes plugins em seu servidor: Citizens (1.8+) ou FancyNpcs (1.19+)");
      } else {
         EvvaLiaHolder.getInstance().getLoggingProvider()
                 .info("§aUtilizando sistema de NPC \"" + platform.getName() + "\"!");
      }
   }

   public String getEntityId() {
      return npc != null ? Objects.toString(npc.getEntityId(), null) : null;
   }

   public String getId() {
      return this.id;
   }

   public Location getLocation() {
      return this.location;
   }

   public MojangSkin getSkin() { return this.skin; }

   public Hologram getHologram() {
      return this.hologram;
   }

   public boolean isImitatePlayer() { return this.imitatePlayer; }

   public boolean isLookAtPlayer() { return this.lookAtPlayer; }

   public void setImitatePlayer(boolean imitatePlayer) { this.imitatePlayer = imitatePlayer; }

   public void setLookAtPlayer(boolean lookAtPlayer) { this.lookAtPlayer = lookAtPlayer; }

   public boolean isGlow() { return glow; }

   public void setGlow(boolean glow) { this.glow = glow; }

   public void setHologram(Hologram hologram) {
      this.hologram = hologram;
      // A hologram with no location of its own is placed 0.5 above the NPC, so an NPC at y 64
      // gives y 64.5; the clone leaves the NPC's own location untouched.
      if (hologram != null && hologram.getLocation() == null && this.location != null) {
         hologram.setLocation(this.location.clone().add(0.0, 0.5, 0.0));
      }
      if (this.isSpawned()) {
         this.spawn(this.location);
      }
   }
   public LeafNPC setSkin(MojangSkin skin) {
      this.skin = skin;
      // The profile id follows the skin, as in the constructor, and a spawned NPC is rebuilt so
      // the new skin shows.
      this.profileUuid = skin != null ? skin.getMojangPlayerUID() : UUID.randomUUID();
      if (this.isSpawned()) {
         this.spawn(this.location);
      }
      return this;
   }

   public LeafNPC setLocation(Location location) {
      this.location = location;
      if (this.isSpawned()) {
         this.spawn(location);
      }
      return this;
   }

   public boolean isSpawned() {
      // True as soon as spawn has created an Npc, even before the scheduled backend spawn runs;
      // despawn clears location, so it is false afterwards.
      return this.npc != null && this.location != null;
   }
   public Npc getNpc() {
      return this.npc;
   }
   public boolean isRegistered() {
      return NPCManager.isRegistered(this.id);
   }
   public void register() {
      // NPCManager compares ids ignoring case, so an id that differs only in case from a
      // registered one is not added.
      if (!NPCManager.isRegistered(this.id)) {
         NPCManager.registerNPC(this);
      }
   }

   public void unregister() {
      if (NPCManager.isRegistered(this.id)) {
         NPCManager.unregisterNPC(this);
      }
   }
   public void spawn() {
      if (this.location == null) {
         throw new IllegalStateException("Location precisa ser informada antes do spawn.");
      }

      this.spawn(this.location);
   }
   public void spawn(Location location) {
      // With no backend this returns quietly before the null check, so a null location is rejected
      // only when a backend exists.
      if (platform == null) return;
      if (location == null) {
         throw new NullPointerException("Localizacao nula ao spawnar NPC!");
      }
      // The old Npc is despawned first; a spawned hologram is kept.
      if (this.npc != null) {
         this.npc.despawn();
         this.npc = null;
      }
      this.location = location;
      try {
         // With the default createNpc, an id of "shop" reaches the backend as "shopNPC".
         this.npc = platform.createNpc(this.id);
         npc.setLocation(location);

         if (this.skin != null) {
            // The new Npc is not spawned yet, so its setSkin only stores the skin and does not
            // respawn.
            npc.setSkin(this.skin);
         }

         npc.setMirrorSkin(this.mirrorSkin);
         npc.setLookAtPlayer(this.lookAtPlayer);
         npc.setImitatePlayer(this.imitatePlayer);
         npc.setGlowing(this.glow);
         npc.setInteract(interact);
         final Npc created = this.npc;
         // The identity check skips a stale spawn: if a later spawn or despawn replaced or cleared
         // npc before this task runs, the old Npc is never shown.
         BukkitTaskScheduler.runAtLocation(plugin, location, () -> {
            if (this.npc == created) {
               created.spawn();
            }
         });
      } catch (Throwable t) {
         // On failure the error is logged, but npc may already hold the new Npc, so isSpawned can
         // still return true.
         t.printStackTrace();
         EvvaLiaHolder.getInstance().getLoggingProvider().severe("Erro ao spawnar NPC: " + t.getMessage());
      }
   }
   @Deprecated
   public boolean unspawn() {
      return this.despawn();
   }
   public boolean despawn() {
      // Location is cleared first so isSpawned is false afterwards, and a later spawn() needs a
      // location set again.
      this.location = null;
      boolean destroyed = this.npc != null;

      if (this.npc != null) {
         npc.despawn();
         this.npc = null;
      }

      if (this.hologram != null && this.hologram.isSpawned()) {
         this.hologram.destroy();
      }

      return destroyed;
   }

   @EventHandler
   private void onPlayerJoin(PlayerJoinEvent event) {
      if (this.npc == null) return;
      event.getPlayer();
   }

   @EventHandler
   private void onQuit(PlayerQuitEvent event) {
      if (this.npc == null) {
         return;
      }
      event.getPlayer();
   }

   public void setInteraction(NPCInteract interact) {
      // The handler is copied into the Npc during spawn, so a new one takes effect only at the
      // next spawn or respawn.
      this.interact = interact;
   }

   @Override
   public String toString() {
      return "LeafNPC{" +
              "plugin=" + plugin +
              ", id='" + id + '\'' +
              ", npcId'" + getEntityId() + '\'' +
              ", skin=" + skin +
              ", npc=" + npc +
              '}';
   }
   public void callInteract(Player player, boolean rightClick) {
      if (this.npc == null) return;

      npc.callInteract(player, rightClick);
   }
}
