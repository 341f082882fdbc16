package com.evvalia.tags.platform.bukkit.core;

import com.evvalia.core.platform.bukkit.cache.CacheUser;
import com.evvalia.products.leaftags.platform.bukkit.objects.Tag;
import com.evvalia.tags.platform.bukkit.api2.TagProvider;
import com.evvalia.tags.platform.bukkit.cache.CacheTag;
import com.evvalia.tags.platform.bukkit.placeholder.AnimatedTagVisual;
import com.evvalia.tags.platform.bukkit.visual.BukkitTag;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

/**
 * Puts tags on players: the player's chosen tag, their nametag team and, for animated tags, the
 * next frame on every animate.
 */
public class TagAnimator {

    private final TagManager manager;
    private final com.evvalia.tags.platform.bukkit.nametag2.TagManager nameTagManager;
    /** The players that show an animated tag, with that tag. */
    private final Map<Player, BukkitTag> animationCache = new ConcurrentHashMap<>();

    public TagAnimator(TagManager manager) {
        this.manager = manager;
        this.nameTagManager = new com.evvalia.tags.platform.bukkit.nametag2.TagManager(manager.getPluginLoader().getName());
    }

    public Map<Player, BukkitTag> getAnimationCache() {
        return animationCache;
    }

    public com.evvalia.tags.platform.bukkit.nametag2.TagManager getNameTagManager() {
        return nameTagManager;
    }

    public TagProvider getTagsSource() {
        return nameTagManager.getProvider();
    }

    /**
     * Refreshes the tag of every online player.
     */
    public void updateAll() {
        for (Player player : Bukkit.getOnlinePlayers()) {
            CacheTag cache = CacheUser.getCache(player, CacheTag.class);
            if (cache != null)
                cache.getNametagHandler().refresh();
        }
    }

    /**
     * Moves each animated tag on one frame and sends it again to its players.
     */
    public void animate() {
        animationCache.values().stream().distinct().forEach(tag -> ((AnimatedTagVisual) tag.getDisplay()).animate());
        animationCache.forEach(this::applyNametag);
    }

    /**
     * Sets the player's nametag team from the tag's prefix, suffix and color, sorted by its position.
     */
    public void applyNametag(Player player, BukkitTag tag) {
        nameTagManager.createTagVisible(player.getName(), tag.getDisplay().getPrefix(player), tag.getDisplay().getSuffix(player),
                tag.getDisplay().getColor(), tag.getOptions().getPosition(), true);
    }

    /**
     * Makes the tag the player's current one and, with nametag set, their nametag; a null tag
     * takes the player out of their team.
     */
    public void applyTag(Player player, Tag tag, boolean nametag) {
        CacheTag cache = CacheUser.getCache(player, CacheTag.class);
        if (cache != null)
            cache.getNametagHandler().setTag(tag);
        animationCache.remove(player);
        if (tag == null) {
            getTagsSource().lookup(player.getName());
            return;
        }
        if (tag.isAnimated())
            animationCache.put(player, (BukkitTag) tag);
        if (nametag)
            applyNametag(player, (BukkitTag) tag);
    }

    /**
     * The tag the player picked: shown and stored as their choice.
     */
    public void applyTag(Player player, BukkitTag tag) {
        setTag(player, tag);
    }

    /**
     * Shows the tag (null clears it) and stores it as the player's choice.
     */
    public void setTag(Player player, Tag tag) {
        applyTag(player, tag, true);
        manager.getNametagManager().saveTag(player.getUniqueId(), tag == null ? null : tag.getId());
    }

    /**
     * Shows the tag of that name again, or the player's best tag when they may no longer use it.
     */
    public void updateTag(Player player, String tagName, boolean nametag) {
        Tag tag = manager.findTagOrDefault(tagName, true);
        applyTag(player, tag != null && tag.hasPermission(player) ? tag : manager.getMaxTag(player), nametag);
    }

    public void hideNametag(Player player) {
        setVisible(player, false);
    }

    public void showNametag(Player player) {
        setVisible(player, true);
    }

    private void setVisible(Player player, boolean visible) {
        com.evvalia.tags.platform.bukkit.nametag2.NameTag team = nameTagManager.getTag(player.getName());
        if (team == null)
            nameTagManager.createTagVisible(player.getName(), "", "", null, -1, visible);
        else
            nameTagManager.createTagVisible(player.getName(), team.getPrefix(), team.getSuffix(), team.getColor(), team.getPriority(), visible);
    }
}
