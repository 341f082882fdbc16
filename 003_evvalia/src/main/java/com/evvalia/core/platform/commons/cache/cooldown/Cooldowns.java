/*
 * Holds one player's cooldowns keyed by an arbitrary object and answers whether an action under
 * that key must still wait.
 */
package com.evvalia.core.platform.commons.cache.cooldown;

import com.evvalia.core.platform.commons.cache.player.AbstractCacheUser;
import com.evvalia.plugins.platform.commons.resources.caffeine.cache.Cache;
import com.evvalia.plugins.platform.commons.resources.caffeine.cache.Caffeine;

public class Cooldowns {

    private final Cache<Object, Cooldown> caches = Caffeine.newBuilder().build();
    private final AbstractCacheUser<?> cacheUser;

    public Cooldowns(AbstractCacheUser<?> cacheUser) {
        this.cacheUser = cacheUser;
    }

    public AbstractCacheUser<?> getCacheUser() {
        return cacheUser;
    }

    public boolean hasCooldown(Object instance) {
        Cooldown cooldown = caches.getIfPresent(instance);
        if (cooldown == null) return false;
        return cooldown.isOnCooldown();
    }

    public void addCooldown(Cooldown cooldown) {
        // A cooldown with the same instance replaces the earlier one.
        caches.put(cooldown.getInstance(), cooldown);
    }

    public Cooldown getCooldown(Object instance) {
        return caches.getIfPresent(instance);
    }

    /**
     * Returns true when the action is blocked: finish returned false because the cooldown is still
     * running or the player is offline, and the wait message was sent. A missing key returns
     * false, and so does a finished cooldown, after its end message is sent.
     */
    public boolean check(Object instance) {
        Cooldown cooldown = getCooldown(instance);
        if (cooldown == null) return false;

        // finish retorna true caso a instancia n esteja mais em cooldown
        // então o check vai ser false
        boolean finish = cooldown.finish();
        if (!finish) cacheUser.sendMessage(cooldown.getMessage());
        return !finish;
    }

}
