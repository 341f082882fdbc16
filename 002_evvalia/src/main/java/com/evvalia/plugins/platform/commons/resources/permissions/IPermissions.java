package com.evvalia.plugins.platform.commons.resources.permissions;

import java.util.UUID;

/**
 * Bridge to a permissions plugin. Implementations look up a player's primary group and that
 * group's weight by UUID.
 */
public interface IPermissions {

    /**
     * Name string.
     *
     * @return the string
     */
    String getName();

    /**
     * Initialize boolean.
     *
     * @return the boolean
     */
    boolean initialize();

    /**
     * Gets primary group.
     *
     * @param uuid the uuid
     * @return the primary group
     */
    String getPrimaryGroup(UUID uuid);

    /**
     * Gets group weight.
     *
     * @param uuid the uuid
     * @return the group weight
     */
    int getGroupWeight(UUID uuid);

}
