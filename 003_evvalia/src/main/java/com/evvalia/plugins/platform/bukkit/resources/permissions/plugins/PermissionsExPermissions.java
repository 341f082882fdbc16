/*
 * Reads a player's primary group from PermissionsEx as the name of the first entry in the user's
 * group array. initialize does no setup.
 */
package com.evvalia.plugins.platform.bukkit.resources.permissions.plugins;

import com.evvalia.plugins.platform.bukkit.resources.permissions.IPermissions;

import java.util.UUID;

import ru.tehkode.permissions.PermissionUser;
import ru.tehkode.permissions.bukkit.PermissionsEx;

public class PermissionsExPermissions implements IPermissions {

    @Override
    public String getName() {
        return "PermissionsEx";
    }

    @Override
    public boolean initialize() {
        return true;
    }

    @Override
    public String getPrimaryGroup(UUID uuid) {
        PermissionUser permissionUser = PermissionsEx.getPermissionManager().getUser(uuid);
        // An unknown user gives null here, whereas the LuckPerms adapter returns "" when its API
        // is missing.
        if(permissionUser == null) return null;
        return permissionUser.getGroups() != null ? permissionUser.getGroups()[0].getName() :  null;
    }

}
