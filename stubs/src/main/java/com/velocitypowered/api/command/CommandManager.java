// Stand-in for the Velocity API (not served here): only the members this project uses.
package com.velocitypowered.api.command;

import java.util.concurrent.CompletableFuture;

public interface CommandManager {
    CompletableFuture<Boolean> executeAsync(CommandSource source, String command);

    void register(String alias, Command command, String... otherAliases);
}
