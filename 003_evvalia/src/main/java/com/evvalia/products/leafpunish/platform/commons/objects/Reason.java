/*
 * Configured punishment reason with aliases, permission, proof requirement, type, duration, menu
 * icon and slot, and a list of progression steps.
 */
package com.evvalia.products.leafpunish.platform.commons.objects;

import com.evvalia.plugins.platform.bukkit.resources.items.ItemCreator;

import java.util.List;

public interface Reason {

    String getId();

    String getName();

    List<String> getAliases();

    String getPermission();

    boolean isRequiresProof();

    PunishmentType getType();

    String getDuration();

    String getIconAsString();

    ItemCreator getIcon();

    int getSlot();

    /**
     * Selects a progression step by its required count; the list form below returns every step.
     */
    PunishmentProgress getProgress(final int timesRequired);

    List<PunishmentProgress> getProgress();
}
