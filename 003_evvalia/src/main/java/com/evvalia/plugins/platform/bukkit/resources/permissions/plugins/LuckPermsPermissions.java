/*
 * Gets a player's primary group through the LuckPerms API, asking the provider again on every
 * lookup.
 */
package com.evvalia.plugins.platform.bukkit.resources.permissions.plugins;

import com.evvalia.plugins.platform.bukkit.resources.permissions.IPermissions;

import java.util.UUID;

import net.luckperms.api.LuckPerms;
import net.luckperms.api.LuckPermsProvider;
import net.luckperms.api.model.user.User;

public class LuckPermsPermissions implements IPermissions {

    private LuckPerms api;

    @Override
    public String getName() {
        return "LuckPerms";
    }

    @Override
    public boolean initialize() {
        api = LuckPermsProvider.get();
        return true;
    }

    @Override
    public String getPrimaryGroup(UUID uuid) {
        // Refreshes api from the provider on each call rather than relying on initialize.
        if ((api = LuckPermsProvider.get()) == null) return "";
        if(api != null && api.getUserManager() != null) {
            String group = null;
            // A user already in memory is read directly; otherwise join blocks the calling thread
            // until storage returns the user. cleanupUser then lets LuckPerms unload the user it
            // loaded for this lookup.
            if (api.getUserManager().isLoaded(uuid)) {
                User targetUser = api.getUserManager().getUser(uuid);
                // A loaded UUID with no user object yields a null group.
                group = targetUser != null ? targetUser.getPrimaryGroup() : null;
            } else {
                User targetUser =  api.getUserManager().loadUser(uuid).join();
                group = targetUser.getPrimaryGroup();
                api.getUserManager().cleanupUser(targetUser);
            }
            return group;
        }
        return "";
    }
}
