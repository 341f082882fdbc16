// Stand-in for the Velocity API (not served here): only the members this project uses.
package com.velocitypowered.api.plugin;

import java.util.Optional;

public interface PluginManager {
    Optional<PluginContainer> getPlugin(String id);
}
