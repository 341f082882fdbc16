/*
 * When a PermissionsEx entity changes, the matching online player's current tag name is passed
 * back through the tag animator with the force flag set. This only happens while
 * TagPlayerListener.permissionRefresh is true.
 */
package com.evvalia.tags.platform.bukkit.chat;

import com.evvalia.core.platform.bukkit.cache.CacheUser;
import com.evvalia.tags.platform.bukkit.cache.CacheTag;
import com.evvalia.tags.platform.bukkit.core.TagManager;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;

import ru.tehkode.permissions.events.PermissionEntityEvent;

public class PermissionListener implements Listener {

    @EventHandler
    public void onPermissionChange(PermissionEntityEvent event) {

        if (!TagPlayerListener.permissionRefresh) return;

        // An exact name match returns null for entities that are not an online player, such as
        // groups or offline users. Those are ignored.
        Player player = Bukkit.getPlayerExact(event.getEntity().getName());

        if (player == null) return;

        CacheTag cache = CacheUser.getCache(player, CacheTag.class);

        if (cache == null) return;

        TagManager.getInstance().getTagAnimator().updateTag(player,
                cache.getNametagHandler().getTagName(), true);

    }
}
