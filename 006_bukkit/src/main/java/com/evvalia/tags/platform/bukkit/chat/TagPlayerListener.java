/*
 * Keeps each player's tag overlay in step with join, quit, respawn, teleport, world change and
 * movement. Relocating events move the overlay at once, then call scheduleUpdate. scheduleUpdate
 * keeps at most one pending delayed task per player UUID, and a new request cancels the old one,
 * so a burst of events ends in a single refresh. That task unhides the handler and refreshes all
 * tags for the player. clearPlayerCache strips the player from every tag's viewer set. Two public
 * static flags, false by default, gate world-change and permission handling.
 */
package com.evvalia.tags.platform.bukkit.chat;

import com.evvalia.core.platform.bukkit.api.events.CacheLoadEvent;
import com.evvalia.core.platform.bukkit.cache.CacheUser;
import com.evvalia.plugins.platform.bukkit.loader.BukkitLoaderInterface;
import com.evvalia.tags.platform.bukkit.LeafTagsBukkit;
import com.evvalia.tags.platform.bukkit.cache.CacheTag;
import com.evvalia.tags.platform.bukkit.config.TagsSettings;
import com.evvalia.tags.platform.bukkit.core.TagManager;
import com.evvalia.tags.platform.bukkit.tag.AbstractPlayerTag;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.player.PlayerChangedWorldEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.event.player.PlayerRespawnEvent;
import org.bukkit.event.player.PlayerTeleportEvent;
import org.bukkit.scheduler.BukkitTask;

public class TagPlayerListener implements Listener {

    private final TagManager plugin;
    private final BukkitLoaderInterface loader;

    public TagPlayerListener(TagManager plugin) {
        this.plugin = plugin;
        this.loader = plugin.getBukkitLoader();
    }

    /**
     * While worldChangeEnabled is false, onPlayerChangedWorld returns at once. permissionRefresh
     * is read by PermissionListener.
     */
    public static boolean worldChangeEnabled = false;
    public static boolean permissionRefresh = false;
    /**
     * Holds one entry per player with an update still waiting. The map is keyed by UUID rather
     * than Player.
     */
    private final Map<UUID, BukkitTask> pendingTasks = new ConcurrentHashMap<>();

    /**
     * Removing first, then cancelling, means a player with no entry costs nothing.
     */
    private void cancelTask(Player player) {
        BukkitTask task = pendingTasks.remove(player.getUniqueId());
        if (task != null) task.cancel();
    }

    // Replaces any pending update for the player with a new delayed one
    private void scheduleUpdate(Player player, long delayTicks) {
        if (player == null) return;
        cancelTask(player);
        BukkitTask task = Bukkit.getScheduler().runTaskLater(LeafTagsBukkit.getInstance().getLoader(), () -> {
            // The task drops its own entry before doing work. A superseded task is cancelled
            // before it runs, so the entry removed here belongs to this task. Example: a teleport
            // at tick 0 schedules tick 2; a world change at tick 1 cancels it and schedules tick
            // 4, so only one refresh runs.
            pendingTasks.remove(player.getUniqueId());
            // Within the delay the player may have left, so an offline player is skipped.
            if (!player.isOnline()) return;
            CacheTag cacheTag = CacheUser.getCache(player, CacheTag.class);
            if (cacheTag == null) return;
            cacheTag.getNametagHandler().setHidden(false);
            AbstractPlayerTag.refreshAllFor(player, true);
            // In pvpOnly mode the refresh is followed by untracking the player from every tag.
            if (TagsSettings.pvpOnly) {
                for (AbstractPlayerTag tag : AbstractPlayerTag.cache.asMap().values()) {
                    tag.untrack(player);
                }
            }
        }, delayTicks);
        // Every delay used here is at least 2 ticks, so this put always happens before the task's
        // own remove.
        pendingTasks.put(player.getUniqueId(), task);
    }

    // Removes the player from the viewers of every tag
    private void clearPlayerCache(Player player) {
        if (player == null) return;
        for (AbstractPlayerTag tag : AbstractPlayerTag.cache.asMap().values()) {
            tag.getViewers().remove(player);
        }
    }
    
    /**
     * MONITOR runs after other handlers. Stale viewer entries from an earlier session are cleared
     * before the 3-tick update.
     */
    @EventHandler(priority = EventPriority.MONITOR)
    public void onPlayerJoin(PlayerJoinEvent event) {
        Player player = event.getPlayer();
        clearPlayerCache(player);
        if (TagsSettings.ready && TagsSettings.useNametagsOnly) {
            TagManager.getInstance().getTagAnimator().getTagsSource().refreshPlayer(player);
        }
        scheduleUpdate(player, 3L);
    }

    /**
     * Attaches a fresh CacheTag to every loaded user. The other handlers skip a player whose cache
     * lookup returns null.
     */
    @EventHandler
    public void onCacheLoad(CacheLoadEvent event) {
        CacheTag cacheNametag = new CacheTag(event.getCacheUser());
        event.getCacheUser().insertCache(cacheNametag);
    }

    @EventHandler(priority = EventPriority.MONITOR)
    public void onPlayerQuit(PlayerQuitEvent event) {
        Player player = event.getPlayer();
        cancelTask(player);
        clearPlayerCache(player);

        // The tag cache is looked up by the Player object itself. The player's own overlay is
        // hidden as they leave.
        AbstractPlayerTag hologram = AbstractPlayerTag.cache.asMap().get(player);
        if (hologram != null) hologram.hide();

        // Uses the same ready and useNametagsOnly gate as the join handler.
        if (TagsSettings.ready && TagsSettings.useNametagsOnly) {
            plugin.getTagAnimator().getTagsSource().lookup(player.getName());
        }
    }


    @EventHandler(priority = EventPriority.MONITOR)
    public void onPlayerDeath(PlayerDeathEvent event) {
    }

    @EventHandler(priority = EventPriority.MONITOR)
    public void onPlayerRespawn(PlayerRespawnEvent event) {
        Player player = event.getPlayer();
        CacheTag cache = CacheUser.getCache(player, CacheTag.class);
        if (cache == null) return;

        if (cache.getNametagHandler() != null && cache.getNametagHandler().getOverlay() != null) {
            // The overlay is moved to the respawn location and world before cleanup. The 8-tick
            // delay then refreshes the overlay once the respawn has settled.
            cache.getNametagHandler().getOverlay().setLocation(event.getRespawnLocation());
            cache.getNametagHandler().getOverlay().setWorld(event.getRespawnLocation().getWorld());
            cache.getNametagHandler().getOverlay().cleanup();
        }
        scheduleUpdate(player, 8L);
    }

    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onPlayerTeleport(PlayerTeleportEvent event) {
        Player player = event.getPlayer();
        // A teleport with no destination or no destination world leaves the overlay untouched.
        if (event.getTo() == null || event.getTo().getWorld() == null) return;

        CacheTag cacheNametag = CacheUser.getCache(player, CacheTag.class);
        if (cacheNametag != null && cacheNametag.getNametagHandler() != null && cacheNametag.getNametagHandler().getOverlay() != null) {
            // The destination is cloned, so shifting it 1.6 blocks up does not change where the
            // event sends the player.
            cacheNametag.getNametagHandler().getOverlay().setLocation(event.getTo().clone().add(0,1.6,0));
            cacheNametag.getNametagHandler().getOverlay().cleanup();
        }

        scheduleUpdate(player, 2L);
    }
    
    @EventHandler(priority = EventPriority.MONITOR)
    public void onPlayerChangedWorld(PlayerChangedWorldEvent event) {
        if (!worldChangeEnabled) return;
        Player player = event.getPlayer();
        CacheTag ctCache = CacheUser.getCache(player, CacheTag.class);
        if (ctCache != null && ctCache.getNametagHandler() != null && ctCache.getNametagHandler().getOverlay() != null) {
            // Reads the player's location after the change, placing the overlay 1.6 blocks above
            // the feet in the new world.
            ctCache.getNametagHandler().getOverlay().setLocation(player.getLocation().clone().add(0,1.6,0));
            ctCache.getNametagHandler().getOverlay().setWorld(player.getWorld());
            ctCache.getNametagHandler().getOverlay().cleanup();
        }
        // After a world change every viewer set is purged of the player, and the delayed update
        // rebuilds tracking.
        clearPlayerCache(player);
        scheduleUpdate(player, 3L);
    }

    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onPlayerMove(PlayerMoveEvent event) {
        // In pvpOnly mode overlays are not moved with the player at all.
        if (TagsSettings.pvpOnly) return;
        if (event.getTo() == null || event.getFrom() == null) return;

        // Moves that keep the same world and identical x, y and z, such as turning the head, are
        // ignored.
        if (event.getFrom().getWorld() == event.getTo().getWorld()
                && event.getFrom().getX() == event.getTo().getX()
                && event.getFrom().getY() == event.getTo().getY()
                && event.getFrom().getZ() == event.getTo().getZ()) return;

        Player player = event.getPlayer();
        CacheTag ctCache = CacheUser.getCache(player, CacheTag.class);
        if (ctCache == null) return;
        AbstractPlayerTag tag = ctCache.getNametagHandler().getOverlay();
        if (tag == null) return;

        Location pTo = event.getTo();
        Location loc = pTo.clone();
        // Example: a destination Y of 64.0 with an eye height of 1.62 puts the tag at 65.62. The
        // event's own location stays unchanged because a clone is used.
        loc.setY(pTo.getY() + player.getEyeHeight());
        tag.setLocation(loc);
    }



}
