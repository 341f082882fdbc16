package com.evvalia.core.platform.bukkit;

import com.evvalia.plugins.PluginLoader;

/**
 * Repeating task of the core: with checkSql set, checks the database connection of every enabled
 * plugin.
 */
public class EvvaLiaClosure3 implements Runnable {
    final EvvaLia owner;
    final boolean checkSql;

    public EvvaLiaClosure3(EvvaLia owner, boolean checkSql) {
        this.owner = owner;
        this.checkSql = checkSql;
    }

    @Override
    public void run() {
        if (!checkSql) return;
        for (PluginLoader<?> loader : PluginLoader.getPlugins().values())
            if (loader.isEnabled() && loader.getSqlDatabase() != null)
                loader.getSqlDatabase().checkConnection();
    }
}
