// Stand-in for the PermissionsEx API (not served here): only the members this project uses.
package ru.tehkode.permissions.bukkit;

import ru.tehkode.permissions.PermissionManager;

public final class PermissionsEx {
    private static final PermissionManager MANAGER = new PermissionManager();

    private PermissionsEx() {
    }

    public static PermissionManager getPermissionManager() {
        return MANAGER;
    }
}
