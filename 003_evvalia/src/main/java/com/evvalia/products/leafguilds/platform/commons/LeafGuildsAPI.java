/*
 * Defines the guild plugin's public entry point, reached through getApi, which returns whatever
 * LeafGuildsAPIHolder.init stored, or null before init runs. Every query method here has a default
 * body that throws APINotLoadedException naming the runtime class. An implementation therefore
 * overrides only what it supports, and a call to any method it leaves alone fails loudly instead
 * of returning an empty value.
 */
package com.evvalia.products.leafguilds.platform.commons;

import com.evvalia.plugins.loader.exception.APINotLoadedException;
import com.evvalia.products.leafguilds.platform.commons.objects.Guild;
import com.evvalia.products.leafguilds.platform.commons.objects.Icon;
import com.evvalia.products.leafguilds.platform.commons.objects.Member;
import com.evvalia.products.leafguilds.platform.commons.objects.Role;

import java.util.Collection;
import java.util.List;
import java.util.UUID;

public interface LeafGuildsAPI {
    static LeafGuildsAPI getApi() {
        return LeafGuildsAPIHolder.getApi();
    }

    /**
     * Delegates to the holder, which finds the plugin through getName(), so this also throws
     * APINotLoadedException while getName keeps its default body.
     */
    default <T> T getInstance(Class<?> loader) {
        return LeafGuildsAPIHolder.getInstance(loader);
    }

    default String getName() {
        throw new APINotLoadedException(this.getClass().getSimpleName() + " is not loaded! Wait to use");
    }

    default String getVersion() {
        throw new APINotLoadedException(this.getClass().getSimpleName() + " is not loaded! Wait to use");
    }

    default boolean isPremium() {
        throw new APINotLoadedException(this.getClass().getSimpleName() + " is not loaded! Wait to use");
    }

    default Guild getGuild(String guildId) {
        throw new APINotLoadedException(this.getClass().getSimpleName() + " is not loaded! Wait to use");
    }

    default Collection<Guild> getStoredGuilds() {
        throw new APINotLoadedException(this.getClass().getSimpleName() + " is not loaded! Wait to use");
    }

    default List<Role> getStoredRoles() {
        throw new APINotLoadedException(this.getClass().getSimpleName() + " is not loaded! Wait to use");
    }

    default Collection<Icon> getStoredIcons() {
        throw new APINotLoadedException(this.getClass().getSimpleName() + " is not loaded! Wait to use");
    }

    default Guild getGuild(UUID uuid) {
        throw new APINotLoadedException(this.getClass().getSimpleName() + " is not loaded! Wait to use");
    }

    default Member getMember(UUID uuid) {
        throw new APINotLoadedException(this.getClass().getSimpleName() + " is not loaded! Wait to use");
    }
}
