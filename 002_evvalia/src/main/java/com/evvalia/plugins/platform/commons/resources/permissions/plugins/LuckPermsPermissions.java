/*
 * Answers primary-group and group-weight questions for a player UUID through the LuckPerms API.
 * Each query fetches the API from LuckPermsProvider again. It then reads the user from the loaded
 * cache or loads it on demand. getGroupWeight also looks the primary group up in the group manager
 * to read its weight.
 */
package com.evvalia.plugins.platform.commons.resources.permissions.plugins;

import com.evvalia.plugins.platform.commons.resources.permissions.IPermissions;

import java.util.UUID;

import net.luckperms.api.LuckPerms;
import net.luckperms.api.LuckPermsProvider;
import net.luckperms.api.model.group.Group;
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
        // Fetched on every call, so the queries work even if initialize was never called.
        api = LuckPermsProvider.get();
        if (api == null) {
            return "";
        }

        if (api == null || api.getUserManager() == null) {
            return "";
        }

        String group = null;
        // A loaded user is read as is and may come back null, giving a null group. An unloaded
        // user is loaded synchronously by join, which blocks the calling thread, and cleanupUser
        // is called afterwards so the loaded user is released.
        if (api.getUserManager().isLoaded(uuid)) {
            User targetUser = api.getUserManager().getUser(uuid);
            group = targetUser != null ? targetUser.getPrimaryGroup() : null;
        } else {
            User targetUser = api.getUserManager().loadUser(uuid).join();
            group = targetUser.getPrimaryGroup();
            api.getUserManager().cleanupUser(targetUser);
        }

        return group;
    }

    @Override
    public int getGroupWeight(final UUID uuid) {
        api = LuckPermsProvider.get();
        if (api == null) {
            return 0;
        }

        if (api == null || api.getUserManager() == null) {
            return 0;
        }

        String group = null;
        if (api.getUserManager().isLoaded(uuid)) {
            User targetUser = api.getUserManager().getUser(uuid);
            group = targetUser != null ? targetUser.getPrimaryGroup() : null;
        } else {
            User targetUser = api.getUserManager().loadUser(uuid).join();
            group = targetUser.getPrimaryGroup();
            api.getUserManager().cleanupUser(targetUser);
        }
        if (group == null) {
            return 0;
        }

        Group finalGroup = api.getGroupManager().getGroup(group);
        if (finalGroup != null) {
            // A group with no weight set counts as 0, the same value used when the user or group
            // cannot be found.
            return finalGroup.getWeight().orElse(0);
        }

        return 0;
    }
}
