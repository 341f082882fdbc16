/*
 * Public contract of the punishment plugin: getApi returns the instance stored in
 * LeafPunishAPIHolder, and getInstance forwards to that holder. Nearly every query and action
 * defaults to throwing APINotLoadedException, so each one works only once an implementation
 * overrides it. The overloads with fewer arguments forward to a fuller one: createPunishment
 * without an author passes null, and registerPunishment without a flag passes false.
 * getPunishmentTypesEnum answers straight from the PunishmentTypes enum.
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
     * Returns null until LeafPunishAPIHolder.init has run.
     */
    static LeafPunishAPI getApi() {
        return LeafPunishAPIHolder.getApi();
    }

    /**
     * Delegates to the holder, which needs init to have run first.
     */
    default <T> T getInstance(Class<?> loader) {
        return LeafPunishAPIHolder.getInstance(loader);
    }

    /**
     * LeafPunishAPIHolder.init logs getName and getVersion before it stores the instance, so an
     * implementation must override both or init throws.
     */
    default String getName() {
        throw new APINotLoadedException(getClass().getSimpleName() + " is not loaded! Wait to use");
    }

    default String getVersion() {
        throw new APINotLoadedException(getClass().getSimpleName() + " is not loaded! Wait to use");
    }

    default boolean isPremium() {
        throw new APINotLoadedException(getClass().getSimpleName() + " is not loaded! Wait to use");
    }

    /**
     * Reasons are looked up by name, while punishment types are looked up by id.
     */
    default Reason getReason(String name) {
        throw new APINotLoadedException(getClass().getSimpleName() + " is not loaded! Wait to use");
    }

    default PunishmentType getPunishmentType(String id) {
        throw new APINotLoadedException(getClass().getSimpleName() + " is not loaded! Wait to use");
    }

    /**
     * Four overloads look up one active punishment: by player name or UUID, each optionally
     * narrowed to a server string.
     */
    default Punishment getActivePunishment(String playerName, PunishmentTypes type) {
        throw new APINotLoadedException(getClass().getSimpleName() + " is not loaded! Wait to use");
    }

    default Punishment getActivePunishment(UUID player, PunishmentTypes type) {
        throw new APINotLoadedException(getClass().getSimpleName() + " is not loaded! Wait to use");
    }

    default Punishment getActivePunishment(String playerName, PunishmentTypes type, String server) {
        throw new APINotLoadedException(getClass().getSimpleName() + " is not loaded! Wait to use");
    }

    default Punishment getActivePunishment(UUID player, PunishmentTypes type, String server) {
        throw new APINotLoadedException(getClass().getSimpleName() + " is not loaded! Wait to use");
    }

    /**
     * Takes the same id string that existsPunishment checks.
     */
    default Punishment getPunishment(String id) {
        throw new APINotLoadedException(getClass().getSimpleName() + " is not loaded! Wait to use");
    }

    /**
     * Pairs with isAddressBanned, which checks the same kind of address string.
     */
    default Punishment getPunishmentFromAddress(String address) {
        throw new APINotLoadedException(getClass().getSimpleName() + " is not loaded! Wait to use");
    }

    /**
     * Forwards with a null author, so the implementation of createPunishment(UUID, UUID) must
     * accept a null author.
     */
    default PunishmentBuilder createPunishment(UUID player) {
        return createPunishment(player, null);
    }

    /**
     * The name variant does the same, handing null to createPunishment(String, UUID).
     */
    default PunishmentBuilder createPunishment(String playerName) {
        return createPunishment(playerName, null);
    }

    /**
     * Implementations override this and the String form, because both one-argument overloads route
     * here.
     */
    default PunishmentBuilder createPunishment(UUID player, UUID author) {
        throw new APINotLoadedException(getClass().getSimpleName() + " is not loaded! Wait to use");
    }

    default PunishmentBuilder createPunishment(String playerName, UUID author) {
        throw new APINotLoadedException(getClass().getSimpleName() + " is not loaded! Wait to use");
    }

    default Collection<Reason> getReasons() {
        throw new APINotLoadedException(getClass().getSimpleName() + " is not loaded! Wait to use");
    }

    default Collection<PunishmentType> getPunishmentTypes() {
        throw new APINotLoadedException(getClass().getSimpleName() + " is not loaded! Wait to use");
    }

    /**
     * Works even before an implementation is loaded, returning the PunishmentTypes constants in
     * declaration order; values() builds a new array on each call, so a caller may change it
     * without touching the enum.
     */
    default PunishmentTypes[] getPunishmentTypesEnum() {
        return PunishmentTypes.values();
    }

    /**
     * Active, inactive and full histories each come in a player-name form and a UUID form.
     */
    default Collection<Punishment> getActivePunishments(String playerName) {
        throw new APINotLoadedException(getClass().getSimpleName() + " is not loaded! Wait to use");
    }

    default Collection<Punishment> getActivePunishments(UUID player) {
        throw new APINotLoadedException(getClass().getSimpleName() + " is not loaded! Wait to use");
    }

    default Collection<Punishment> getInactivePunishments(String playerName) {
        throw new APINotLoadedException(getClass().getSimpleName() + " is not loaded! Wait to use");
    }

    default Collection<Punishment> getInactivePunishments(UUID player) {
        throw new APINotLoadedException(getClass().getSimpleName() + " is not loaded! Wait to use");
    }

    default Collection<Punishment> getPunishments(String playerName) {
        throw new APINotLoadedException(getClass().getSimpleName() + " is not loaded! Wait to use");
    }

    default Collection<Punishment> getPunishments(UUID player) {
        throw new APINotLoadedException(getClass().getSimpleName() + " is not loaded! Wait to use");
    }

    /**
     * Warnings are handled by UUID only, here and in getCountOfWarns and clearWarnings.
     */
    default Collection<Warn> getWarns(UUID player) {
        throw new APINotLoadedException(getClass().getSimpleName() + " is not loaded! Wait to use");
    }

    default boolean existsPunishment(String id) {
        throw new APINotLoadedException(getClass().getSimpleName() + " is not loaded! Wait to use");
    }

    default boolean isAddressBanned(String address) {
        throw new APINotLoadedException(getClass().getSimpleName() + " is not loaded! Wait to use");
    }

    /**
     * A server-scoped check exists only for UUID, while getActivePunishment also has a
     * name-and-server form.
     */
    default boolean hasActivePunishment(String playerName, PunishmentTypes punishmentType) {
        throw new APINotLoadedException(getClass().getSimpleName() + " is not loaded! Wait to use");
    }

    default boolean hasActivePunishment(UUID player, PunishmentTypes punishmentType) {
        throw new APINotLoadedException(getClass().getSimpleName() + " is not loaded! Wait to use");
    }

    default boolean hasActivePunishment(UUID player, PunishmentTypes punishmentType, String server) {
        throw new APINotLoadedException(getClass().getSimpleName() + " is not loaded! Wait to use");
    }

    /**
     * The no-argument count covers every punishment; the UUID overload below counts one player's.
     */
    default int getCountOfAllPunishments() {
        throw new APINotLoadedException(getClass().getSimpleName() + " is not loaded! Wait to use");
    }

    default int getCountOfWarns(UUID player) {
        throw new APINotLoadedException(getClass().getSimpleName() + " is not loaded! Wait to use");
    }

    default int getCountOfAllPunishments(UUID player) {
        throw new APINotLoadedException(getClass().getSimpleName() + " is not loaded! Wait to use");
    }

    default int getCountOfActivePunishments(UUID player) {
        throw new APINotLoadedException(getClass().getSimpleName() + " is not loaded! Wait to use");
    }

    default int getCountOfInactivePunishments(UUID player) {
        throw new APINotLoadedException(getClass().getSimpleName() + " is not loaded! Wait to use");
    }

    default void clearWarnings(UUID player) {
        throw new APINotLoadedException(getClass().getSimpleName() + " is not loaded! Wait to use");
    }

    /**
     * Both clearing methods take only a UUID, with no author.
     */
    default void clearHistoric(UUID player) {
        throw new APINotLoadedException(getClass().getSimpleName() + " is not loaded! Wait to use");
    }

    default void deletePunishment(Punishment punishment) {
        throw new APINotLoadedException(getClass().getSimpleName() + " is not loaded! Wait to use");
    }

    /**
     * Unlike deletePunishment, this also takes a UUID author.
     */
    default void disablePunishment(Punishment punishment, UUID author) {
        throw new APINotLoadedException(getClass().getSimpleName() + " is not loaded! Wait to use");
    }

    /**
     * Registration has two routes: from a PunishmentBuilder such as createPunishment returns, or
     * from a built Punishment with a custom flag.
     */
    default void registerPunishment(PunishmentBuilder punishment) {
        throw new APINotLoadedException(getClass().getSimpleName() + " is not loaded! Wait to use");
    }

    default void registerPunishment(Punishment punishment, boolean custom) {
        throw new APINotLoadedException(getClass().getSimpleName() + " is not loaded! Wait to use");
    }

    /**
     * Forwards with custom set to false, so overriding the two-argument form covers both
     * Punishment overloads.
     */
    default void registerPunishment(Punishment punishment) {
        registerPunishment(punishment, false);
    }

}
