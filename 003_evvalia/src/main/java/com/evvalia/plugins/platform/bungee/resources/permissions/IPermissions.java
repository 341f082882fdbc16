/*
 * Abstracts a permissions plugin: registration name, setup step and primary-group lookup by UUID.
 */
package com.evvalia.plugins.platform.bungee.resources.permissions;

import java.util.UUID;

public interface IPermissions {

    String getName();

    boolean initialize();

    String getPrimaryGroup(UUID uuid);
}
