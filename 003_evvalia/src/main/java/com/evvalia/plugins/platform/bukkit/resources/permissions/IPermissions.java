/*
 * Adapter contract: the plugin name, a setup step, and the primary group lookup for a player UUID.
 */
package com.evvalia.plugins.platform.bukkit.resources.permissions;

import java.util.UUID;

public interface IPermissions {

    String getName();

    boolean initialize();

    String getPrimaryGroup(UUID uuid);

}
