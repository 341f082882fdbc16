/*
 * Keeps a named, stacked set of text lines at one location and shows them to each player as
 * client-side entities, registering each spawned hologram in a shared static cache keyed by id.
 * spawn marks the lines spawned and starts two repeating tasks: one re-runs refreshViewers to send
 * or hide lines as players move, join or leave, and one calls the optional HologramUpdate and then
 * each line's update. The set sentViewers records who has already been sent the lines, so a player
 * is sent them once while visible; hide and clear drop players from it so they are sent the lines
 * again later. destroy cancels both tasks, destroys the lines and removes the hologram from the
 * cache.
 */
package com.evvalia.plugins.platform.bukkit.resources.holograms.natives;

import com.evvalia.core.platform.bukkit.EvvaLiaHolder;
import com.evvalia.plugins.platform.bukkit.resources.BukkitTaskScheduler;
import com.evvalia.plugins.platform.commons.resources.caffeine.cache.Cache;
import com.evvalia.plugins.platform.commons.resources.caffeine.cache.Caffeine;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.entity.Player;

public class Hologram {

    /**
     * Registry of spawned holograms by id: spawn puts into it and destroy invalidates, so a second
     * spawn under the same id replaces the earlier entry.
     */
    private static final Cache<String, Hologram> holograms = Caffeine.newBuilder().build();

    private final String id;
    private Location location;
    private final List<HologramLine> lines = new ArrayList<>();

    private boolean spawned = false;
    private int spawnTaskId = -1;
    private int updateTaskId = -1;

    private boolean hided = false;
    /**
     * When hided is true only players in viewers can see the hologram, and players in
     * hiddenViewers are excluded in every case; both getters hand out these live lists, so callers
     * edit them directly and the changes apply on the next refresh.
     */
    private final List<UUID> viewers = new ArrayList<>();
    private final List<UUID> hiddenViewers = new ArrayList<>();
    /**
     * Synchronized because it is read and written both by the caller and by the per-player tasks
     * that refreshViewers schedules.
     */
    private final Set<UUID> sentViewers = Collections.synchronizedSet(new HashSet<>());

    private HologramUpdate update;

    private int maxDistance = 35;
    /**
     * Kept squared so canSee can compare against distanceSquared without a square root: 35 gives
     * 1225, so a player 30 blocks away (900) sees the hologram and one exactly 35 away does not.
     */
    private int maxDistanceSquared = maxDistance * maxDistance;

    public Hologram(String id, Location location) {
        this.id = id;
        this.location = location;
    }

    public Hologram(String id, Location location, String... lines) {
        this(id, location, Arrays.asList(lines));
    }

    public Hologram(String id, Location location, List<String> lines) {
        this.id = id;
        this.location = location;
        addLinesAsString(lines);
    }

    public void setHided(boolean hided) {
        this.hided = hided;
        // Re-evaluates visibility at once when spawned, instead of waiting for the next refresh.
        if (spawned) refreshViewers();
    }

    public boolean isHided() { return hided; }

    public void setUpdate(HologramUpdate update) { this.update = update; }

    public List<UUID> getHiddenViewers() { return hiddenViewers; }

    public boolean isSpawned() {
        // False whenever the location or its world is missing, even if the spawned flag is set.
        return spawned && location != null && location.getWorld() != null;
    }

    public int getMaxDistance() { return maxDistance; }

    public void setMaxDistance(int maxDistance) {
        // Clamped to at least 1, so 0 or -5 both become 1; the square is recomputed in the same
        // call so the pair stays consistent.
        this.maxDistance = Math.max(1, maxDistance);
        this.maxDistanceSquared = this.maxDistance * this.maxDistance;
        if (spawned) refreshViewers();
    }

    public Hologram setAnimated(boolean animated) {
        // Cancels any earlier update task first; otherwise its id would be overwritten and that
        // task would keep running.
        if (updateTaskId != -1) {
            BukkitTaskScheduler.cancelTask(updateTaskId);
            updateTaskId = -1;
        }

        // Runs the hologram-wide HologramUpdate, then each line's update over a copy of the list;
        // animated passes 1 instead of 20 as the last argument, so updates come twenty times as
        // often.
        updateTaskId = BukkitTaskScheduler.runRepeatingAtLocation(EvvaLiaHolder.getInstance(), location, () -> {
            if (update != null) update.update();
            for (HologramLine hologramLine : new ArrayList<>(lines)) {
                hologramLine.update();
            }
        }, 20L, animated ? 1L : 20L);

        return this;
    }

    public String getId() { return id; }
    public Location getLocation() { return location; }
    public List<HologramLine> getLines() { return lines; }
    public List<UUID> getViewers() { return viewers; }

    public HologramLine getLine(int index) {
        // Out-of-range indexes return null rather than throwing.
        if (index < 0 || index >= lines.size()) return null;
        return lines.get(index);
    }

    public Hologram addLines(List<HologramLine> lines) {
        if (lines == null) return this;
        for(HologramLine line : lines) { addLine(line); }
        return this;
    }

    public Hologram addLines(HologramLine... lines) {
        if(lines == null) return this;
        for(HologramLine line : lines) { addLine(line); }
        return this;
    }

    public Hologram addLinesAsString(List<String> lines) {
        if(lines == null) return this;
        for(String line : lines) { addLine(line); }
        return this;
    }


    public Hologram addLine(String text) {
        // Null or empty text yields no line, and addLine ignores a null line, so blank strings are
        // skipped and take no slot.
        HologramLine hologramLine = buildLine(lines.size(), text);
        return addLine(hologramLine);
    }

    public Hologram addLine(HologramLine hologramLine) {
        if (hologramLine == null) return this;
        // The index is reassigned to the current size, so the line lands at the bottom whatever
        // index it was built with; setIndex also moves its location down 0.25 per row.
        hologramLine.setIndex(lines.size());

        lines.add(hologramLine);

        // A line added while spawned is spawned at once and a refresh is run.
        if (spawned) {
            hologramLine.spawn();
            refreshViewers();
        }

        return this;
    }

    private HologramLine buildLine(int index, String text) {
        if(text == null || text.isEmpty()) { return null; }


        // Colour codes are translated once here, while {viewer} is replaced each time the text is
        // read: "&aHi {viewer}" shows the coloured greeting with each viewer's own name.
        String colored = ChatColor.translateAlternateColorCodes('&', text);
        return new HologramLine(this, index, player -> {
            return colored.replace("{viewer}", player.getName());
        });
    }

    public Hologram setLocation(Location location) {
        if(location == null) return this;
        // A clone is stored so later edits to the caller's Location don't move the hologram; each
        // line then recomputes its offset and, if spawned, teleports its stand for players already
        // sent.
        this.location = location.clone();

        for(HologramLine line : new ArrayList<>(lines)){line.updateLocation();};
        if(spawned) refreshViewers();
        return this;
    }

    public boolean spawn() {
        // Respawning first tears down the current tasks and lines, so a repeated spawn does not
        // leave the earlier tasks running.
        if(spawned) destroy();

        if(location == null || location.getWorld() == null) return false;
        spawned = true;
        // Clearing sentViewers makes every player in range receive the lines again on the first
        // refresh.
        sentViewers.clear();

        for(HologramLine line : new ArrayList<>(lines)){line.spawn();};

        // Starts the fast update task and refreshes at once, then keeps refreshing through the
        // task kept in spawnTaskId.
        setAnimated(true);
        refreshViewers();

        spawnTaskId = BukkitTaskScheduler.runRepeatingAtLocation(EvvaLiaHolder.getInstance(), location, this::refreshViewers, 20L, 20L);

        holograms.put(id, this);
        return true;
    }

    public boolean destroy() {
        // False when not spawned; still tears down tasks and lines when the world is gone.
        if(!spawned) return false;

        // Both tasks are cancelled so neither keeps refreshing or updating a hologram that is
        // gone.
        if (spawnTaskId != -1) { BukkitTaskScheduler.cancelTask(spawnTaskId); spawnTaskId = -1; }
        if (updateTaskId != -1) { BukkitTaskScheduler.cancelTask(updateTaskId); updateTaskId = -1; }

        for(HologramLine hologramLine : new ArrayList<>(lines)) {hologramLine.destroy();};
        spawned = false;
        sentViewers.clear();

        holograms.invalidate(id);
        return true;
    }

    public void hide(Player player) {
        // The player is dropped from sentViewers even when the hologram is not spawned, so the
        // next refresh in which they can see it sends the lines again.
        if(player != null) sentViewers.remove(player.getUniqueId());
        if(!isSpawned() || player == null) return;

        for(HologramLine hologramLine : new ArrayList<>(lines)) {
            if(!hologramLine.isSpawned()) continue;
            hologramLine.hide(player);
        }
    }

    public void send(Player player) {
        // The player is recorded only after each spawned line is queued, and only when canSee
        // allows it.
        if(!isSpawned() || !canSee(player)) return;

        for(HologramLine hologramLine : new ArrayList<>(lines)) {
            if(!hologramLine.isSpawned()) continue;
            hologramLine.send(player);
        }
        sentViewers.add(player.getUniqueId());
    }

    void refreshViewers() {
        // Works in two passes: it first forgets sent players who went offline so they are sent the
        // lines again on rejoin, then schedules a check for each online player that hides or
        // sends.
        if(!spawned || location == null || location.getWorld() == null) return;
        World holoWorld = location.getWorld();

        for(UUID sent : new ArrayList<>(sentViewers)) {
            Player player = Bukkit.getPlayer(sent);
            if(player != null && player.isOnline()) continue;

            sentViewers.remove(sent);
        }

        for(Player player : Bukkit.getOnlinePlayers()) {
            if(!player.isOnline()) continue;

            BukkitTaskScheduler.runAtEntity(EvvaLiaHolder.getInstance(), player, () -> {
                UUID uuid = player.getUniqueId();

                // holoWorld is captured before scheduling, so each check uses the world the
                // hologram was in when the refresh started.
                if(!canSee(player, holoWorld)) {
                    hide(player);
                    return;
                }

                // Skipping players already in sentViewers keeps a visible player from being sent
                // the stands again on every refresh.
                if (!sentViewers.contains(uuid)) {
                    send(player);
                }
            });
        }
    }

    boolean hasSent(Player player) { return player != null && sentViewers.contains(player.getUniqueId()); }

    boolean canSee(Player player) {
        return location != null && location.getWorld() != null && canSee(player, location.getWorld());
    }

    /**
     * Checks in order: null, offline or worldless player; then the hided whitelist; then the
     * blacklist; then the same world; and finally a strict distance within maxDistance.
     */
    private boolean canSee(Player player, World holoWorld) {
        if(player == null || !player.isOnline() || player.getWorld() == null) return false;

        UUID uuid = player.getUniqueId();
        if(hided && !viewers.contains(uuid)) return false;
        if(hiddenViewers.contains(uuid)) return false;
        if(!Objects.equals(player.getWorld(), holoWorld)) return false;

        return player.getLocation().distanceSquared(location) < maxDistanceSquared;
    }

    public static Hologram getHologram(String id) {
        return holograms.getIfPresent(id);
    }

    public static Cache<String, Hologram> getHolograms() {
        return holograms;
    }

    public static List<Hologram> getHolograms(World world) {
        if(world == null) return new ArrayList<>();
        // Scans every registered hologram, skipping any without a location.
        return holograms.asMap().values().stream()
                .filter(h -> h.getLocation() != null)
                .filter(h -> Objects.equals(h.getLocation().getWorld(), world))
                .collect(Collectors.toList());
    }

    /**
     * Forgets the player in all three lists, so afterwards they are neither whitelisted nor
     * blacklisted and are sent the lines again on the next refresh if they can see it.
     */
    public void clear(Player player) {
        if(player == null) return;
        hiddenViewers.remove(player.getUniqueId());
        viewers.remove(player.getUniqueId());
        sentViewers.remove(player.getUniqueId());
    }

    @Override
    public String toString() {
        return "Hologram{" +
                "id='" + id + '\'' +
                ", location=" + location +
                ", lines=" + lines +
                ", spawned=" + spawned +
                ", updateTaskId=" + updateTaskId +
                '}';
    }
}
