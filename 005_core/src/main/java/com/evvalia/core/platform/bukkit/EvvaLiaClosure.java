package com.evvalia.core.platform.bukkit;

import com.evvalia.core.utils.bukkit.b.BukkitCoreLoader;
import com.evvalia.plugins.database.AbstractDatabase;

/**
 * Runs while a plugin the core needs is missing: keeps the core's database connection alive.
 */
public class EvvaLiaClosure implements Runnable {
    final EvvaLia owner;
    final BukkitCoreLoader coreLoader;

    public EvvaLiaClosure(EvvaLia owner, BukkitCoreLoader coreLoader) {
        this.owner = owner;
        this.coreLoader = coreLoader;
    }

    @Override
    public void run() {
        AbstractDatabase sqlDatabase = coreLoader.getSqlDatabase();
        if (sqlDatabase != null) sqlDatabase.checkConnection();
    }
}
