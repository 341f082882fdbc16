/*
 * BungeeCord entry point that passes BungeeLoader the core package name and the BungeeCord EvvaLia
 * class name.
 */
package com.evvalia.core.bootstrap;

import com.evvalia.plugins.platform.bungee.loader.BungeeLoader;

public class BungeeBootstrap extends BungeeLoader {
    public BungeeBootstrap() {
        super ("com.evvalia.core", "com.evvalia.core.platform.bungee.EvvaLia");
    }
}
