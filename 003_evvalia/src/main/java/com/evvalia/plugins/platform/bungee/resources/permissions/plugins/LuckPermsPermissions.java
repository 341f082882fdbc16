/*
 * Looks up a player's primary group through the LuckPerms API, fetching the provider again on
 * every call. A player who is already loaded is read directly. Any other player is loaded, read
 * and then handed back to LuckPerms for cleanup.
 */
package com.evvalia.plugins.platform.bungee.resources.permissions.plugins;

import com.evvalia.plugins.platform.bungee.resources.permissions.IPermissions;

import java.util.UUID;

import net.luckperms.api.LuckPerms;
import net.luckperms.api.LuckPermsProvider;
import net.luckperms.api.model.user.User;

public class LuckPermsPermissions implements IPermissions {

    private LuckPerms api;

    public String getName() {
        return "LuckPerms";
    }

    public boolean initialize() {
        api = LuckPermsProvider.get();

        return true;
    }

    /**
     * Returns "" when there is no API or user manager, null when a loaded UUID has no user, and
     * otherwise the group name.
     */
    public String getPrimaryGroup(UUID uuid) {
        api = LuckPermsProvider.get();

        if (api == null) return "";

        if (api != null && api.getUserManager() != null) {
            String group = null;

            if (api.getUserManager().isLoaded(uuid)) {
                User targetUser = api.getUserManager().getUser(uuid);

                group = targetUser != null ? targetUser.getPrimaryGroup() : null;
            } else {
                // join blocks the calling thread until LuckPerms finishes loading the user, so
                // this branch should not run on a latency-sensitive thread.
                User targetUser = api.getUserManager().loadUser(uuid).join();

                group = targetUser.getPrimaryGroup();

                // Lets LuckPerms unload the user loaded only for this lookup, so the lookup does
                // not keep an offline user in memory.
                api.getUserManager().cleanupUser(targetUser);
            }

            return group;
        }
        return "";
    }
}
