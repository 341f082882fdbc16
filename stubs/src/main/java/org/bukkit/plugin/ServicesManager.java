// Stand-in for the Bukkit API (not served here): only the members this project uses.
package org.bukkit.plugin;

public interface ServicesManager {
    <T> RegisteredServiceProvider<T> getRegistration(Class<T> service);
}
