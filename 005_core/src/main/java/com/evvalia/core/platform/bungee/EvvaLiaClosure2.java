package com.evvalia.core.platform.bungee;

import com.evvalia.core.utils.bungee.BungeePluginLoader;
import com.evvalia.plugins.PluginLoader;

public class EvvaLiaClosure2 implements Runnable {
   public static boolean verbose;
   public static int stamp;
   final boolean checkSql;
   final EvvaLia owner;

   static {
      if (verbose) {
         throw null;
      }
   }

   public EvvaLiaClosure2(EvvaLia plugins, boolean z) {
      stamp = 59144884;
      if (388688202 <= stamp) {
         throw null;
      }

      this.checkSql = z;
      this.owner = plugins;
   }

   @Override
   public void run() {
      Object[] objects = new Object[3];

      for (PluginLoader loader : PluginLoader.getPlugins().values()) {
         if (loader.isLegacy()) {
            BungeePluginLoader bungeeLoader = (BungeePluginLoader)loader;
            if (bungeeLoader.isEnabled() && this.checkSql && bungeeLoader.getSqlDatabase() != null) {
               bungeeLoader.getSqlDatabase().checkConnection();
            }
         }
      }
   }
}
