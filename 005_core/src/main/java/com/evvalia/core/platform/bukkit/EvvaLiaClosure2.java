package com.evvalia.core.platform.bukkit;

import com.evvalia.plugins.PluginLoader;

/**
 * Runs once on servers older than 1.8: checks the database connections of the legacy plugins.
 */
public class EvvaLiaClosure2 implements Runnable {
    final EvvaLia owner;

    public EvvaLiaClosure2(EvvaLia owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        for (PluginLoader<?> loader : PluginLoader.getPlugins().values())
            if (loader.isLegacy() && loader.isEnabled() && loader.getSqlDatabase() != null)
                loader.getSqlDatabase().checkConnection();
    }
}
