// Stand-in for the PermissionsEx API (not served here): only the members this project uses.
package ru.tehkode.permissions;

public abstract class PermissionEntity {
    private final String name;

    protected PermissionEntity(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
