/*
 * Describes a punishment record through getters: its type, target and author UUIDs and users,
 * reason, dates, messages, status flags and a JSON form. The default methods turn a missing user
 * into fixed display text, so getPlayerUser or getAuthorUser returning null never reaches a
 * username call.
 */
package com.evvalia.products.leafpunish.platform.commons.objects;

import com.google.gson.JsonObject;
import com.evvalia.plugins.cache.objects.User;

import java.util.List;
import java.util.UUID;

public interface Punishment {

    PunishmentType getType();

    UUID getPlayer();

    default String getPlayerName() {
        User player = getPlayerUser();

        if (player == null) {
            return "Unregistered User";
        }

        return player.getUsername();
    }

    UUID getAuthor();

    default String getAuthorName() {
        User author = getAuthorUser();

        if (author == null) {
            return "Console";
        }

        return author.getUsername();
    }

    User getPlayerUser();

    User getAuthorUser();

    /**
     * Counts the author as console when there is no author user, or when its username equals
     * "Console" in any letter case, so a user named "console" also qualifies; this matches the
     * text getAuthorName gives a null author.
     */
    default boolean isAuthorConsole() {
        User author = getAuthorUser();

        return (author == null || author.getUsername().equalsIgnoreCase("Console"));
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
