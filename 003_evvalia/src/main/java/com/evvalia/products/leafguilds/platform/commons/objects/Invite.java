/*
 * Read-only view of an invite that ties a player UUID to a guild, with creation and expiration
 * dates held as strings.
 */
package com.evvalia.products.leafguilds.platform.commons.objects;

import java.util.UUID;

public interface Invite {

    UUID getPlayer();

    String getGuildId();

    Guild getGuild();

    String getCreationDate();

    String getExpirationDate();

    boolean isExpired();

    boolean isValid();
}
