// Stand-in for the PermissionsEx API (not served here): only the members this project uses.
package ru.tehkode.permissions;

public class PermissionGroup extends PermissionEntity {
    public PermissionGroup(String name) {
        super(name);
    }
}
