/*
 * Chooses one NPC backend at startup and keeps it in a static field that callers read through
 * getNpcPlugin. setup checks FancyNpcs, then Citizens, then ZNPCsPlus, loads the adapter of the
 * first one enabled by reflection, initializes it and registers it as a listener of the holder
 * plugin. Any failure along the way is logged and leaves the field null.
 */
package com.evvalia.plugins.platform.bukkit.resources.npc;

import com.evvalia.core.platform.bukkit.EvvaLiaHolder;

import org.bukkit.Bukkit;

public class NpcAPI {

   private static INpcPlugin npcPlugin;

   public static void setup() {
      // Cleared first, so a repeat call that finds no backend does not keep the previous one.
      npcPlugin = null;
      try {
         if (Bukkit.getPluginManager().isPluginEnabled("FancyNpcs")) {
            // Because the adapter is loaded by class name, an adapter class is only loaded when
            // its backend plugin is enabled.
            safeLoad("com.evvalia.plugins.platform.bukkit.resources.npc.plugins.FancyNpcsNpc", "FancyNpcs");
         } else if (Bukkit.getPluginManager().isPluginEnabled("Citizens")) {
            safeLoad("com.evvalia.plugins.platform.bukkit.resources.npc.plugins.CitizensNpc", "Citizens");
         } else if (Bukkit.getPluginManager().isPluginEnabled("ZNPCsPlus")) {
            safeLoad("com.evvalia.plugins.platform.bukkit.resources.npc.plugins.ZNPCsPlusNpc", "ZNPCsPlus");
         }

         if (npcPlugin != null) {
            try {
               // Only a thrown error discards the backend here.
               npcPlugin.initialize();
               Bukkit.getPluginManager().registerEvents(npcPlugin, EvvaLiaHolder.getInstance());
            } catch (Throwable t) {
               EvvaLiaHolder.getInstance().getLoggingProvider().warning(
                       "Falha ao inicializar o sistema de NPCs: " + t.getMessage());
               npcPlugin = null;
            }
         } else {
            EvvaLiaHolder.getInstance().getLoggingProvider().warning(
                    "Nenhum sistema de NPC compatível encontrado. Sistema desativado."
            );
         }

      } catch (Throwable t) {
         EvvaLiaHolder.getInstance().getLoggingProvider().warning(
                 "Erro inesperado ao iniciar o sistema de NPCs: " + t.getClass().getSimpleName() + ": " + t.getMessage()
         );
         npcPlugin = null;
      }
   }
   private static void safeLoad(String className, String pluginName) {
      try {
         Class<?> clazz = Class.forName(className);
         // The adapter needs an accessible no-argument constructor; a missing or failing
         // constructor ends in the catch below.
         Object instance = clazz.getDeclaredConstructor().newInstance();
         if (instance instanceof INpcPlugin) {
            npcPlugin = (INpcPlugin) instance;
         } else {
            EvvaLiaHolder.getInstance().getLoggingProvider().warning(
                    "A classe " + className + " não implementa INpcPlugin."
            );
            npcPlugin = null;
         }
      } catch (Throwable t) {
         EvvaLiaHolder.getInstance().getLoggingProvider().warning(
                 "Houve um problema ao iniciar o " + pluginName + ": " +
                         t.getClass().getSimpleName() + " - " + t.getMessage()
         );
         npcPlugin = null;
      }
   }

   /**
    * Returns null when setup has not run or found no usable backend.
    */
   public static INpcPlugin getNpcPlugin() {
      return npcPlugin;
   }
}
