/*
 * Describes a plugin command by id, name, permission, description and aliases.
 */
package com.evvalia.plugins;

import com.evvalia.plugins.platform.commons.resources.player.PlatformPlayer;

import java.util.List;

public interface PluginCommand {

    String getId();

    String getName();

    String getPermission();

    String getDescription();

    List<String> getCommandAliases();

    /**
     * A null player is refused; a null or empty permission admits any other player, otherwise the
     * player's own check decides.
     */
    default boolean hasPermission(PlatformPlayer<?> player) {
        if (player == null) return false;
        final String permission = getPermission();
        return permission == null || permission.isEmpty() || player.hasPermission(permission);
    }
}
