// Stand-in for the PermissionsEx API (not served here): only the members this project uses.
package ru.tehkode.permissions;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class PermissionUser extends PermissionEntity {
    private final List<PermissionGroup> groups = new CopyOnWriteArrayList<>();

    public PermissionUser(String name) {
        super(name);
    }

    /** The user's groups in the order they were added. */
    public PermissionGroup[] getGroups() {
        return groups.toArray(new PermissionGroup[0]);
    }

    /** The one way to give a user state here; getGroups answers from it. */
    public void addGroup(PermissionGroup group) {
        if (!groups.contains(group)) {
            groups.add(group);
        }
    }
}
