/*
 * Callback that Npc.callInteract invokes with each NpcInteractEvent it builds or receives.
 */
package com.evvalia.plugins.platform.bukkit.resources.npc.natives;

public interface NPCInteract {
   void onInteract(NpcInteractEvent evt);
}
