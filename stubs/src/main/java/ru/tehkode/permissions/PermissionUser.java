// Stand-in for the PermissionsEx API (not served here): only the members this project uses.
package ru.tehkode.permissions;

public class PermissionUser {
    private final PermissionGroup[] groups = {new PermissionGroup("default")};

    public PermissionGroup[] getGroups() {
        return groups;
    }
}
