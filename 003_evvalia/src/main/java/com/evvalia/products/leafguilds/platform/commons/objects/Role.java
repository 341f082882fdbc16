/*
 * Guild role contract whose id and priority default to values derived from getEnum.
 */
package com.evvalia.products.leafguilds.platform.commons.objects;

public interface Role {

    default String getId() {
        // For example, LEADER gives the id "leader" and the priority 3.
        return getEnum().name().toLowerCase();
    }

    String getName();

    String getColor();

    String getPrefix();

    EnumRoles getEnum();

    default int getPriority() {
        return getEnum().getPriority();
    }

    String applyPlaceholders(String message);

    boolean matchs(String name);
}
