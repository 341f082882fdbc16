/*
 * Describes one recorded punishment: its type, target and author (as UUIDs and cached users), id,
 * reason, server, proof, dates and messages. It also exposes state flags and a JSON form built by
 * the implementation.
 */
package com.evvalia.products.leafpunish.platform.commons.objects;

import com.google.gson.JsonObject;
import com.evvalia.plugins.cache.objects.User;

import java.util.List;
import java.util.UUID;

public interface Punishment {

    PunishmentType getType();

    UUID getPlayer();

    UUID getAuthor();

    User getPlayerUser();

    User getAuthorUser();

    default boolean isAuthorConsole() {
        final User author = getAuthorUser();
        // A null author user counts as console, as does any author whose username equals "Console"
        // ignoring case, e.g. "CONSOLE".
        return author == null || author.getUsername().equalsIgnoreCase("Console");
    }

    String getId();

    String getReason();

    String getServerName();

    String getProof();

    String getCreateDate();

    String getEndDate();

    String getDisconnectMessage();

    List<String> getWarnMessage();

    List<String> getBroadcast();

    String applyPlaceholders(String message);

    boolean isActive();

    boolean isSilent();

    boolean isExpired();

    boolean isServerSync();

    boolean isGlobal();

    boolean isBan();

    boolean isMute();

    boolean isWarn();

    boolean isIP();

    JsonObject asJson();
}
