/*
 * Bukkit entry point that passes BukkitLoader the core package name and the Bukkit EvvaLia class
 * name.
 */
package com.evvalia.core.bootstrap;

import com.evvalia.plugins.platform.bukkit.loader.BukkitLoader;

public class BukkitBootstrap extends BukkitLoader {
    public BukkitBootstrap() {
        super ("com.evvalia.core", "com.evvalia.core.platform.bukkit.EvvaLia");
    }
}
