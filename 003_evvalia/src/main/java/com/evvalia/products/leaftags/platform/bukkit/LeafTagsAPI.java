package com.evvalia.products.leaftags.platform.bukkit;

import com.evvalia.plugins.loader.exception.APINotLoadedException;
import com.evvalia.products.leaftags.platform.bukkit.builder.TagBuilder;
import com.evvalia.products.leaftags.platform.bukkit.objects.CurrentSuffix;
import com.evvalia.products.leaftags.platform.bukkit.objects.CurrentTag;
import com.evvalia.products.leaftags.platform.bukkit.objects.CustomSuffix;
import com.evvalia.products.leaftags.platform.bukkit.objects.Tag;

import java.util.List;
import java.util.UUID;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import org.bukkit.entity.Player;

/**
 * Every default method here either throws APINotLoadedException or is built on one that does. A
 * usable instance must therefore override the throwing methods; calling them on the bare interface
 * fails at runtime.
 */
public interface LeafTagsAPI {

    /**
     * Returns whatever was passed to LeafTagsAPIHolder.init, or null if init has not run yet.
     * Callers must not assume a non-null result during early startup.
     */
    static LeafTagsAPI getApi() {
        return LeafTagsAPIHolder.getApi();
    }

    /**
     * The result is an unchecked cast chosen by the caller's type parameter. A wrong T compiles,
     * and then fails with ClassCastException where the value is used.
     */
    default <T> T getInstance(Class<?> loader) {
        return LeafTagsAPIHolder.getInstance(loader);
    }

    /**
     * getInstance relies on this name to look up the plugin entry. It throws until an
     * implementation overrides it.
     */
    default String getName() {
        throw new APINotLoadedException(getClass().getSimpleName() +" is not loaded! Wait to use");
    }

    default String getVersion() {
        throw new APINotLoadedException(getClass().getSimpleName() +" is not loaded! Wait to use");
    }

    default boolean isPremium() {
        throw new APINotLoadedException(getClass().getSimpleName() +" is not loaded! Wait to use");
    }

    /**
     * Returns list of all registered tags
     *
     * @return all registered tags
     */
    default List<Tag> getTags() {
        // The base of getTag(String). Without an override both methods throw
        // APINotLoadedException.
        throw new APINotLoadedException(getClass().getSimpleName() +" is not loaded! Wait to use");
    }

    /**
     * Returns tag matching provided value
     *
     * @param value id of tag
     * @return tag matching provided value
     */
    default Tag getTag(String value) {
        // findAny gives no ordering guarantee. If several tags match the same value, any one of
        // them may be returned. Returns null when nothing matches, including when the list is
        // empty.
        return getTags().stream().filter(tag -> tag.matchs(value)).findAny().orElse(null);
    }

    /**
     * Returns current tag of player.
     *
     * @param player player
     * @return current tag of player.
     */
    default CurrentTag getCurrentTag(Player player) {
        // This and the player-based methods below only throw until an implementation overrides
        // them.
        throw new APINotLoadedException(getClass().getSimpleName() +" is not loaded! Wait to use");
    }

    /**
     * Returns tag with highest priority of player.
     *
     * @param player player
     * @return tag with highest priority of player.
     */
    default Tag getMaxTag(Player player) {
        throw new APINotLoadedException(getClass().getSimpleName() +" is not loaded! Wait to use");
    }

    /**
     * Returns all accessible tags of player.
     *
     * @param player player
     * @return all accessible tags of player.
     */
    default List<Tag> getTags(Player player) {
        throw new APINotLoadedException(getClass().getSimpleName() +" is not loaded! Wait to use");
    }

    /**
     * Returns last available tag of player.
     *
     * @param uuid - uuid of player
     * @return last available tag of player.
     */
    default Tag getLastTagFromDatabase(UUID uuid, boolean nullable) {
        // The nullable flag is passed through to the implementation. Its effect is defined there,
        // not here.
        throw new APINotLoadedException(getClass().getSimpleName() +" is not loaded! Wait to use");
    }

    /**
     * Returns list of all registered custom suffixes
     *
     * @return list of all registered custom suffixes
     */
    default List<CustomSuffix> getCustomSuffixes() {
        throw new APINotLoadedException(getClass().getSimpleName() +" is not loaded! Wait to use");
    }

    /**
     * Returns custom suffix matching provided value
     *
     * @param value id of custom suffix
     * @return custom suffix matching provided value
     */
    default CustomSuffix getCustomSuffix(String value) {
        // This works like getTag. Any matching suffix may be returned, and null is returned when
        // none match.
        return getCustomSuffixes().stream().filter(tag -> tag.matchs(value)).findAny().orElse(null);
    }

    /**
     * Returns current prefix of player from tag.
     *
     * @param player player
     * @return current prefix of player from tag.
     */
    default String getCurrentPrefix(Player player) {
        throw new APINotLoadedException(getClass().getSimpleName() +" is not loaded! Wait to use");
    }

    /**
     * Returns current "Above name" of player.
     *
     * @param player player
     * @return current "Above name" of player.
     */
    default String getCurrentAboveName(Player player) {
        throw new APINotLoadedException(getClass().getSimpleName() +" is not loaded! Wait to use");
    }

    /**
     * Returns custom name of player.
     *
     * @param player player
     * @return custom name of player.
     */
    @Nullable
    default String getCustomName(Player player) {
        // May return null, unlike getCurrentName, which is marked @Nonnull.
        throw new APINotLoadedException(getClass().getSimpleName() +" is not loaded! Wait to use");
    }

    /**
     * Returns current name of player. It can return custom or real name
     *
     * @param player player
     * @return current name of player.
     */
    @Nonnull
    default String getCurrentName(Player player) {
        // Marked @Nonnull. Implementations must fall back to a name rather than return null.
        throw new APINotLoadedException(getClass().getSimpleName() +" is not loaded! Wait to use");
    }

    /**
     * Returns current suffix of player.
     *
     * @param player player
     * @return current suffix of player.
     */
    default CurrentSuffix getCurrentSuffix(Player player) {
        throw new APINotLoadedException(getClass().getSimpleName() +" is not loaded! Wait to use");
    }

    /**
     * Returns suffix with highest priority of player.
     *
     * @param player player
     * @return suffix with highest priority of player.
     */

    default CustomSuffix getMaxSuffix(Player player) {
        throw new APINotLoadedException(getClass().getSimpleName() +" is not loaded! Wait to use");
    }

    /**
     * Returns all accessible suffixes of player.
     *
     * @param player player
     * @return all accessible suffixes of player.
     */
    default List<CustomSuffix> getSuffixes(Player player) {
        throw new APINotLoadedException(getClass().getSimpleName() +" is not loaded! Wait to use");
    }

    /**
     * Returns last suffix of player
     *
     * @param uuid - uuid of player
     * @return last suffix of player
     */
    default CustomSuffix getLastSuffixFromDatabase(UUID uuid) {
        throw new APINotLoadedException(getClass().getSimpleName() +" is not loaded! Wait to use");
    }

    /**
     * It returns tag by tag builder
     *
     * @param tagBuilder tag builder
     */
    default Tag buildTag(TagBuilder tagBuilder) {
        // TagBuilder.build delegates here. Building a tag therefore also throws until an
        // implementation is installed.
        throw new APINotLoadedException(getClass().getSimpleName() +" is not loaded! Wait to use");
    }

    /**
     * This only creates the builder. Unlike the other methods it needs no loaded implementation
     * until build() is called.
     */
    default TagBuilder createTag(String id) {
        return new TagBuilder(id);
    }

    /**
     * Register tag in plugin
     * @param tag tag
     */
    default void registerTag(Tag tag) {
        throw new APINotLoadedException(getClass().getSimpleName() +" is not loaded! Wait to use");
    }

    /**
     * Unregister tag from plugin
     * @param id id of tag
     */
    default void unregisterTag(String id) {
        throw new APINotLoadedException(getClass().getSimpleName() +" is not loaded! Wait to use");
    }

    /**
     * Apply given tag for player
     * @param player player
     * @param tag tag to apply
     */
    default void applyNameTag(Player player, Tag tag) {
        throw new APINotLoadedException(getClass().getSimpleName() +" is not loaded! Wait to use");
    }

    /**
     * Apply given nametag for player
     * @param player player
     * @param prefix prefix
     * @param suffix suffix
     * @param sortPriority sortPriority
     */
    default void applyNameTag(Player player, String prefix, String suffix, int sortPriority) {
        // Applies raw values with no Tag involved. Overriding this leaves the Tag-based overload
        // unaffected.
        throw new APINotLoadedException(getClass().getSimpleName() +" is not loaded! Wait to use");
    }

    /**
     * Sets prefix for player
     * @param player player
     * @param prefix prefix
     */
    default void setPrefix(Player player, String prefix) {
        throw new APINotLoadedException(getClass().getSimpleName() +" is not loaded! Wait to use");
    }

    /**
     * Sets suffix for player
     * @param player player
     * @param suffix suffix
     */
    default void setSuffix(Player player, String suffix) {
        throw new APINotLoadedException(getClass().getSimpleName() +" is not loaded! Wait to use");
    }

    /**
     * Sets sortPriority for player
     * @param player player
     * @param position sortPriority
     */
    default void setSortPriority(Player player, int position) {
        throw new APINotLoadedException(getClass().getSimpleName() +" is not loaded! Wait to use");
    }

    /**
     * Hides nametag of player from all players
     * @param player player
     */
    default void hideNametag(Player player) {
        throw new APINotLoadedException(getClass().getSimpleName() +" is not loaded! Wait to use");
    }

    /**
     * Shows hidden nametag of player for all players
     * @param player player
     */
    default void showNametag(Player player) {
        throw new APINotLoadedException(getClass().getSimpleName() +" is not loaded! Wait to use");
    }

    /**
     * Sets custom name of player in tablist.
     * It can be reverted by {@link #enableNametagUpdate(Player)}
     * @param player player
     * @param customName custom name
     */
    default void setCustomName(Player player, String customName) {
        // The custom name stays until enableNametagUpdate is called. cancelNametagUpdate stops the
        // real name from being restored.
        throw new APINotLoadedException(getClass().getSimpleName() +" is not loaded! Wait to use");
    }

    /**
     * Enables update back real name of player in tablist.
     * See {@link #setCustomName(Player, String)}
     * @param player player
     */
    default void enableNametagUpdate(Player player) {
        throw new APINotLoadedException(getClass().getSimpleName() +" is not loaded! Wait to use");
    }

    /**
     * Cancels update real name of player in tablist.
     * See {@link #enableNametagUpdate(Player)}
     * See {@link #setCustomName(Player, String)}
     * @param player player
     */
    default void cancelNametagUpdate(Player player) {
        throw new APINotLoadedException(getClass().getSimpleName() +" is not loaded! Wait to use");
    }

    /**
     * Refresh nametag. It simply updates indicator above the head of player
     * @param player player
     */
    default void refreshNametag(Player player) {
        throw new APINotLoadedException(getClass().getSimpleName() +" is not loaded! Wait to use");
    }

}
