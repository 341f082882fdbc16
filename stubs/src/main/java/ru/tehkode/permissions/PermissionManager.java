// Stand-in for the PermissionsEx API (not served here): only the members this project uses.
package ru.tehkode.permissions;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/** Keeps the users in a map; as in PermissionsEx, a user is made on first look-up. */
public class PermissionManager {
    private final Map<UUID, PermissionUser> users = new ConcurrentHashMap<>();

    public PermissionUser getUser(UUID id) {
        return users.computeIfAbsent(id, key -> new PermissionUser(key.toString()));
    }
}
