package com.evvalia.core.platform.bungee;

import com.evvalia.core.utils.bungee.BungeeConfigLoader;
import com.evvalia.plugins.PluginLoader;
import com.evvalia.plugins.database.AbstractDatabase;

public class EvvaLiaClosure implements Runnable {
   public static int stamp;
   final EvvaLia owner;
   public static boolean verbose;

   static {
      if (verbose) {
         int i = -1667399581;
      }
   }

   public EvvaLiaClosure(EvvaLia plugins) {
      stamp = 77336980;
      if (618007993 < stamp && -1014929460 != 0) {
      }

      this.owner = plugins;
   }

   @Override
   public void run() {
      Object[] objects = new Object[4];

      for (PluginLoader loader : PluginLoader.getPlugins().values()) {
         BungeeConfigLoader plugin = (BungeeConfigLoader)loader;
         if (plugin.isEnabled()) {
            AbstractDatabase sqlDatabase = plugin.getSqlDatabase();
            if (sqlDatabase != null) {
               sqlDatabase.checkConnection();
            }
         }
      }
   }
}
