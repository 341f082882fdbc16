/*
 * Configured punishment type that links to an enum kind and to related original and temporary
 * types.
 */
package com.evvalia.products.leafpunish.platform.commons.objects;

public interface PunishmentType {

    String getId();

    String getName();

    String getConfigKey();

    PunishmentTypes getEnumType();

    PunishmentType getOriginal();

    PunishmentType getTemporary();

    boolean isServerBroadcast();

    boolean isDiscordBroadcast();

    boolean databaseRecording();

    default boolean isTemporary() {
        // Depends only on the enum kind, so it is true when getEnumType() is TEMPBAN, TEMPIPBAN or
        // TEMPMUTE.
        return getEnumType().isTemporary();
    }
}
