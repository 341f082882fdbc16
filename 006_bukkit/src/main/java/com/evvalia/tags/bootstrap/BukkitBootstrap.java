package com.evvalia.tags.bootstrap;

import com.evvalia.plugins.platform.bukkit.loader.BukkitLoader;

public class BukkitBootstrap extends BukkitLoader {
    public BukkitBootstrap() {
        // Passes the base package and the fully qualified name of the tags plug-in's Bukkit main
        // class for the loader to start.
        super("com.evvalia.tags", "com.evvalia.tags.platform.bukkit.LeafTagsBukkit");
    }
}
