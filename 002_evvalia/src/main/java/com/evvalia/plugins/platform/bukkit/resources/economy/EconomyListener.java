/*
 * Rebuilds the economy registry by calling EconomyAPI.setup when a plugin whose name looks
 * economy-related is enabled or disabled, or when a provider of the Vault Economy service is
 * registered or unregistered. Every relevant event triggers a full rescan, not an incremental
 * update.
 */
package com.evvalia.plugins.platform.bukkit.resources.economy;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.server.PluginDisableEvent;
import org.bukkit.event.server.PluginEnableEvent;
import org.bukkit.event.server.ServiceRegisterEvent;
import org.bukkit.event.server.ServiceUnregisterEvent;

public class EconomyListener implements Listener {

    @EventHandler
    public void onPluginEnable(PluginEnableEvent event) {
        if (EconomyAPI.shouldRefreshForPlugin(event.getPlugin().getName())) EconomyAPI.setup();
    }

    @EventHandler
    public void onPluginDisable(PluginDisableEvent event) {
        if (EconomyAPI.shouldRefreshForPlugin(event.getPlugin().getName())) EconomyAPI.setup();
    }

    @EventHandler
    public void onServiceRegister(ServiceRegisterEvent event) {
        // The service is matched by class name, so this check does not need Vault classes on the
        // classpath.
        if (EconomyAPI.isEconomyService(event.getProvider().getService())) EconomyAPI.setup();
    }

    @EventHandler
    public void onServiceUnregister(ServiceUnregisterEvent event) {
        if (EconomyAPI.isEconomyService(event.getProvider().getService())) EconomyAPI.setup();
    }
}
