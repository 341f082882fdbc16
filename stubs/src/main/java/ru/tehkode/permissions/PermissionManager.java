// Stand-in for the PermissionsEx API (not served here): only the members this project uses.
package ru.tehkode.permissions;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class PermissionManager {
    private final Map<UUID, PermissionUser> users = new ConcurrentHashMap<>();

    public PermissionUser getUser(UUID uuid) {
        return users.computeIfAbsent(uuid, id -> new PermissionUser());
    }
}
