/*
 * Velocity plugin entry point: the injected constructor builds a VelocityLoader for the EvvaLia
 * core, and the proxy lifecycle events are forwarded to it, so startup runs load then enable and
 * shutdown runs disable.
 */
package com.evvalia.core.bootstrap;

import com.evvalia.plugins.platform.velocity.loader.VelocityLoader;
import com.velocitypowered.api.event.Subscribe;
import com.velocitypowered.api.event.proxy.ProxyInitializeEvent;
import com.velocitypowered.api.event.proxy.ProxyShutdownEvent;
import com.velocitypowered.api.plugin.PluginContainer;
import com.velocitypowered.api.proxy.ProxyServer;

import jakarta.inject.Inject;

public class VelocityBootstrap {

    private final ProxyServer proxy;
    /**
     * Created once per plugin instance, and the only object the event handlers talk to.
     */
    private final VelocityLoader loader;

    @Inject
    public VelocityBootstrap(ProxyServer proxy, PluginContainer container) {
        this.proxy = proxy;
        // Falls back to "EvvaLia" and "1.0.0" when the plugin description has no name or
        // version.
        this.loader = new VelocityLoader(
                "com.evvalia.core", "com.evvalia.core.platform.velocity.EvvaLia",
                proxy, container, container.getDescription().getName().orElse("EvvaLia"), container.getDescription().getVersion().orElse("1.0.0"),
                this
        );
    }

    @Subscribe
    public void onInit(ProxyInitializeEvent e){
        // onLoad must finish before onEnable, so both run in this order on the same event.
        loader.onLoad();
        loader.onEnable();
    }


    @Subscribe
    public void onShutdown(ProxyShutdownEvent e){
        // Shutdown only disables; load is not undone separately.
        loader.onDisable();
    }

}
