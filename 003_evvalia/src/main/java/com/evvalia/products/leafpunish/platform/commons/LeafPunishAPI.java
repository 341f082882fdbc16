/*
 * Declares the public LeafPunishAPI surface for looking up, creating, counting, disabling and
 * deleting punishments, warns, reasons and punishment types. Almost every default method throws
 * APINotLoadedException, so an implementation must override them before callers can use it. The
 * static getApi returns the instance stored in LeafPunishAPIHolder. getInstance also relies on
 * that holder, which finds the plugin by the held instance's getName. A few defaults need no
 * implementation: the shorter createPunishment and registerPunishment overloads fill in a fixed
 * argument and delegate, and getPunishmentTypesEnum reads the enum directly.
 */
package com.evvalia.products.leafpunish.platform.commons;

import com.evvalia.plugins.loader.exception.APINotLoadedException;
import com.evvalia.products.leafpunish.platform.commons.objects.Punishment;
import com.evvalia.products.leafpunish.platform.commons.objects.PunishmentBuilder;
import com.evvalia.products.leafpunish.platform.commons.objects.PunishmentType;
import com.evvalia.products.leafpunish.platform.commons.objects.PunishmentTypes;
import com.evvalia.products.leafpunish.platform.commons.objects.Reason;
import com.evvalia.products.leafpunish.platform.commons.objects.Warn;

import java.util.Collection;
import java.util.UUID;

public interface LeafPunishAPI {
    /**
     * Returns whatever LeafPunishAPIHolder.init stored, or null if init has not run yet, so
     * callers should check for null during startup.
     */
    static LeafPunishAPI getApi() {
        return LeafPunishAPIHolder.getApi();
    }

    /**
     * T is unchecked and inferred at the call site. The holder looks up the plugin by the held
     * API's getName(), so this needs init to have run and getName to be overridden, otherwise it
     * fails.
     */
    default <T> T getInstance(Class<?> loader) {
        return LeafPunishAPIHolder.getInstance(loader);
    }

    // API methods

    default String getName() {
        // getClass() is the runtime class, so the message names the implementing class whose
        // override is missing, not LeafPunishAPI.
        throw new APINotLoadedException(getClass().getSimpleName() + " is not loaded! Wait to use");
    }

    default String getVersion() {
        throw new APINotLoadedException(getClass().getSimpleName() + " is not loaded! Wait to use");
    }

    default boolean isPremium() {
        throw new APINotLoadedException(getClass().getSimpleName() + " is not loaded! Wait to use");
    }

    // Reasons methods

    default Reason getReason(final String value) {
        throw new APINotLoadedException(getClass().getSimpleName() + " is not loaded! Wait to use");
    }

    // Punishment types methods

    default PunishmentType getPunishmentType(final String value) {
        throw new APINotLoadedException(getClass().getSimpleName() + " is not loaded! Wait to use");
    }

    /**
     * This overload has no server argument. How it relates to the serverName overload below is
     * left to the implementation.
     */
    default Punishment getActivePunishment(final UUID player,
                                           final PunishmentTypes type) {
        throw new APINotLoadedException(getClass().getSimpleName() + " is not loaded! Wait to use");
    }

    default Punishment getActivePunishment(final UUID player,
                                           final PunishmentTypes type,
                                           final String serverName) {
        throw new APINotLoadedException(getClass().getSimpleName() + " is not loaded! Wait to use");
    }

    default Punishment getPunishment(final String id) {
        throw new APINotLoadedException(getClass().getSimpleName() + " is not loaded! Wait to use");
    }

    /**
     * Looks up a punishment by a player address string instead of by id or UUID.
     */
    default Punishment getPunishmentFromAddress(final String address) {
        throw new APINotLoadedException(getClass().getSimpleName() + " is not loaded! Wait to use");
    }

    default PunishmentBuilder createPunishment(final UUID player) {
        // Forwards a null author, so an implementation of the two-argument overload must accept a
        // null author.
        return createPunishment(player, null);
    }

    default PunishmentBuilder createPunishment(final UUID player,
                                               final UUID author) {
        throw new APINotLoadedException(getClass().getSimpleName() + " is not loaded! Wait to use");
    }

    default Collection<Reason> getReasons() {
        throw new APINotLoadedException(getClass().getSimpleName() + " is not loaded! Wait to use");
    }

    default Collection<PunishmentType> getPunishmentTypes() {
        throw new APINotLoadedException(getClass().getSimpleName() + " is not loaded! Wait to use");
    }

    default PunishmentTypes[] getPunishmentTypesEnum() {
        // This is one of the few methods that works without an implementation; values() returns a
        // new array on each call, so callers may modify it.
        return PunishmentTypes.values();
    }

    default Collection<Punishment> getActivePunishments(final UUID player) {
        throw new APINotLoadedException(getClass().getSimpleName() + " is not loaded! Wait to use");
    }

    default Collection<Punishment> getInactivePunishments(final UUID player) {
        throw new APINotLoadedException(getClass().getSimpleName() + " is not loaded! Wait to use");
    }

    default Collection<Punishment> getPunishments(final UUID player) {
        throw new APINotLoadedException(getClass().getSimpleName() + " is not loaded! Wait to use");
    }

    default Collection<Warn> getWarns(final UUID player) {
        throw new APINotLoadedException(getClass().getSimpleName() + " is not loaded! Wait to use");
    }

    default boolean existsPunishment(final String id) {
        throw new APINotLoadedException(getClass().getSimpleName() + " is not loaded! Wait to use");
    }

    default boolean isAddressBanned(final String address) {
        throw new APINotLoadedException(getClass().getSimpleName() + " is not loaded! Wait to use");
    }

    default boolean hasActivePunishment(final UUID player,
                                        final PunishmentTypes punishmentType) {
        throw new APINotLoadedException(getClass().getSimpleName() + " is not loaded! Wait to use");
    }

    /**
     * This is the server-scoped form of the check above, taking a server name in addition to
     * player and type.
     */
    default boolean hasActivePunishment(final UUID player,
                                        final PunishmentTypes punishmentType,
                                        final String serverName) {
        throw new APINotLoadedException(getClass().getSimpleName() + " is not loaded! Wait to use");
    }

    /**
     * The no-argument count has no player filter, while the UUID overload below counts for one
     * player.
     */
    default int getCountOfAllPunishments() {
        throw new APINotLoadedException(getClass().getSimpleName() + " is not loaded! Wait to use");
    }

    default int getCountOfWarns(final UUID uuid) {
        throw new APINotLoadedException(getClass().getSimpleName() + " is not loaded! Wait to use");
    }

    default int getCountOfAllPunishments(final UUID uuid) {
        throw new APINotLoadedException(getClass().getSimpleName() + " is not loaded! Wait to use");
    }

    default int getCountOfActivePunishments(final UUID uuid) {
        throw new APINotLoadedException(getClass().getSimpleName() + " is not loaded! Wait to use");
    }

    default int getCountOfInactivePunishments(final UUID uuid) {
        throw new APINotLoadedException(getClass().getSimpleName() + " is not loaded! Wait to use");
    }

    default void clearWarnings(final UUID uuid) {
        throw new APINotLoadedException(getClass().getSimpleName() + " is not loaded! Wait to use");
    }

    default void clearHistoric(final UUID uuid) {
        throw new APINotLoadedException(getClass().getSimpleName() + " is not loaded! Wait to use");
    }

    default void deletePunishment(final Punishment punishment) {
        throw new APINotLoadedException(getClass().getSimpleName() + " is not loaded! Wait to use");
    }

    /**
     * The author UUID is passed along with the punishment being disabled.
     */
    default void disablePunishment(final Punishment punishment, final UUID author) {
        throw new APINotLoadedException(getClass().getSimpleName() + " is not loaded! Wait to use");
    }

    default void registerPunishment(PunishmentBuilder builder) {
        throw new APINotLoadedException(getClass().getSimpleName() + " is not loaded! Wait to use");
    }

    default void registerPunishment(final Punishment punishment, final boolean custom) {
        throw new APINotLoadedException(getClass().getSimpleName() + " is not loaded! Wait to use");
    }

    default void registerPunishment(final Punishment punishment) {
        // Forwards custom = false, so plain registrations go through the two-argument overload.
        registerPunishment(punishment, false);
    }
}
