// Stand-in for the Velocity API (not served here): only the members this project uses.
package com.velocitypowered.api.plugin;

import java.util.Optional;

public interface PluginDescription {
    String getId();

    Optional<String> getName();

    Optional<String> getVersion();

    Optional<String> getDescription();
}
