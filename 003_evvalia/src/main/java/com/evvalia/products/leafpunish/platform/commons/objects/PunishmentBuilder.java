/*
 * Fluent builder for a punishment against a fixed player. Each setter returns a PunishmentBuilder,
 * so calls can be chained before build(). There is no setter for the end date. The only way shown
 * to affect it is setDuration.
 */
package com.evvalia.products.leafpunish.platform.commons.objects;

import java.util.UUID;

public interface PunishmentBuilder {

    UUID getPlayer();

    // Author

    UUID getAuthor();

    PunishmentBuilder setAuthor(final UUID author);

    // Reason

    String getReason();

    PunishmentBuilder setReason(final String reason);

    // Server Name

    String getServerName();

    PunishmentBuilder setServerName(final String serverName);

    // Creation Date

    String getCreationDate();

    PunishmentBuilder setCreationDate(final String creationDate);

    // Ends Date

    String getEndsDate();

    // Proof

    String getProof();

    PunishmentBuilder setProof(final String proof);

    // Type

    PunishmentTypes getType();

    PunishmentBuilder setType(final PunishmentTypes type);

    /**
     * Returns true only when the type is a temp type and no end date is set yet. For example,
     * TEMPBAN with a null or empty end date gives true, and BAN gives false.
     */
    default boolean isTemporary() {
        return getType().isTemporary() &&
                (getEndsDate() == null || getEndsDate().isEmpty());
    }

    PunishmentBuilder setDuration(final int duration, final PunishmentDurationType durationType);

    // Build

    Punishment build();
}
