/*
 * Runs as a task that asks the SQL database of each enabled legacy plugin loader to check its
 * connection, but only when the task was built with checkSql set.
 */
package com.evvalia.core.platform.bungee;

import com.evvalia.plugins.PluginLoader;

public class EvvaLiaClosure2 implements Runnable {
   final boolean checkSql;
   final EvvaLia owner;

   public EvvaLiaClosure2(EvvaLia owner, boolean checkSql) {
      this.checkSql = checkSql;
      this.owner = owner;
   }

   @Override
   public void run() {
      for (PluginLoader loader : PluginLoader.getPlugins().values()) {
         if (loader.isLegacy()) {
            if (loader.isEnabled() && this.checkSql && loader.getSqlDatabase() != null) {
               loader.getSqlDatabase().checkConnection();
            }
         }
      }
   }
}
