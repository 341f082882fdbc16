// Stand-in for the PermissionsEx API (not served here): only the members this project uses.
package ru.tehkode.permissions.events;

import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;
import ru.tehkode.permissions.PermissionEntity;

public class PermissionEntityEvent extends Event {
    private static final HandlerList HANDLERS = new HandlerList();

    private final PermissionEntity entity;

    public PermissionEntityEvent(PermissionEntity entity) {
        this.entity = entity;
    }

    public PermissionEntity getEntity() {
        return entity;
    }

    @Override
    public HandlerList getHandlers() {
        return HANDLERS;
    }

    public static HandlerList getHandlerList() {
        return HANDLERS;
    }
}
