// Stand-in for the Bukkit API (not served here): only the members this project uses.
package org.bukkit.plugin;

public class RegisteredServiceProvider<T> {
    private final Class<T> service;

    public RegisteredServiceProvider(Class<T> service) {
        this.service = service;
    }

    public Class<T> getService() {
        return service;
    }
}
