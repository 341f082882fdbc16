/*
 * Runs as a task that walks every registered plugin loader and, for each enabled loader holding an
 * SQL database, asks that database to check its connection.
 */
package com.evvalia.core.platform.bungee;

import com.evvalia.plugins.PluginLoader;
import com.evvalia.plugins.database.AbstractDatabase;

public class EvvaLiaClosure implements Runnable {
   final EvvaLia owner;

   public EvvaLiaClosure(EvvaLia owner) {
      this.owner = owner;
   }

   @Override
   public void run() {
      for (PluginLoader loader : PluginLoader.getPlugins().values()) {
         if (loader.isEnabled()) {
            AbstractDatabase sqlDatabase = loader.getSqlDatabase();
            // Loaders without an SQL database return null here and are skipped.
            if (sqlDatabase != null) {
               sqlDatabase.checkConnection();
            }
         }
      }
   }
}
