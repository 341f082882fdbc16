// Stand-in for the PermissionsEx API (not served here): only the members this project uses.
package ru.tehkode.permissions;

public class PermissionGroup {
    private final String name;

    public PermissionGroup(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
