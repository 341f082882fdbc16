/*
 * Keeps one client-side scoreboard team per online player, sent as packets. Each team's look comes
 * from the default profile, then the first matching package in priority order, then that player's
 * API overrides. Changing a package or the default refreshes every online player, while the
 * per-player setters merge into the stored API profile and refresh only that player. refresh
 * builds a snapshot and stores it, then updates the existing team in place or removes it and
 * creates a new one when the team name changed. Joins replay all stored teams to the newcomer
 * after a delay, quits remove the player's team, and destroy removes every team and empties all
 * state.
 */
package com.evvalia.plugins.platform.bukkit.resources.nametag;

import com.evvalia.plugins.platform.bukkit.resources.BukkitTaskScheduler;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.HandlerList;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.plugin.Plugin;

/**
 * Optional client-side scoreboard tab tag manager.
 *
 * <p>Creates one team per player; the team is only removed and recreated
 * when its name changes, otherwise it is updated in place.</p>
 */
public class PacketNametagManager implements NametagManager, Listener
{
    private final Plugin plugin;
    /**
     * Per-player overrides keyed by UUID; they are merged last in resolve, so they win over
     * packages and the default profile.
     */
    private final Map<UUID, NametagProfile> apiProfiles = new ConcurrentHashMap<UUID, NametagProfile>();
    /**
     * The last snapshot sent for each player. Its team name decides between an update and a
     * recreate, and remove and destroy send removals for these entries.
     */
    private final Map<UUID, NametagSnapshot> snapshots = new ConcurrentHashMap<UUID, NametagSnapshot>();
    /**
     * Keyed by the lower-cased id, so a package whose id differs only by case replaces the earlier
     * one.
     */
    private final Map<String, NametagPackage> packages = new ConcurrentHashMap<String, NametagPackage>();
    /**
     * Players in this set keep the last team that was sent to them. refresh() skips them until
     * resumeUpdates() removes them or they quit.
     */
    private final Set<UUID> paused = Collections.newSetFromMap(new ConcurrentHashMap<UUID, Boolean>());

    /**
     * Volatile so a new default set on one thread is seen by refreshes running on another.
     */
    private volatile NametagProfile defaultProfile = NametagProfile.defaults();
    /**
     * Once set, refresh and the delayed join task do nothing.
     */
    private volatile boolean destroyed;

    public PacketNametagManager(Plugin plugin)
    {
        this(plugin, true);
    }

    /**
     * With false, the join and quit handlers only run if this instance is registered as a listener
     * some other way.
     */
    public PacketNametagManager(Plugin plugin, boolean registerListeners)
    {
        if (plugin == null)
            throw new IllegalArgumentException("Plugin cannot be null");

        this.plugin = plugin;

        if (registerListeners)
            Bukkit.getPluginManager().registerEvents(this, plugin);
    }

    @Override
    public void registerPackage(NametagPackage nametagPackage)
    {
        if (nametagPackage == null)
            throw new IllegalArgumentException("Nametag package cannot be null");

        // A null package id fails in normalize with a NullPointerException before anything is
        // stored.
        this.packages.put(normalize(nametagPackage.getId()), nametagPackage);
        this.refreshAll();
    }

    @Override
    public void unregisterPackage(String id)
    {
        if (id == null)
            return;

        this.packages.remove(normalize(id));
        this.refreshAll();
    }

    @Override
    public NametagPackage getPackage(String id)
    {
        return id == null ? null : this.packages.get(normalize(id));
    }

    @Override
    public Collection<NametagPackage> getPackages()
    {
        return Collections.unmodifiableList(this.sortedPackages());
    }

    @Override
    public NametagProfile getDefaultProfile()
    {
        return this.defaultProfile;
    }

    @Override
    public void setDefaultProfile(NametagProfile profile)
    {
        // A null argument resets to the defaults; otherwise the completed form of the given
        // profile is stored.
        this.defaultProfile = profile == null ? NametagProfile.defaults() : profile.complete();
        this.refreshAll();
    }

    @Override
    public void applyNameTag(Player player, NametagProfile profile)
    {
        if (player == null)
            return;

        // A null profile stores an empty profile rather than removing the entry, so resolve still
        // prefixes the source with "API:".
        this.apiProfiles.put(player.getUniqueId(), profile == null ? NametagProfile.builder().build() : profile);
        this.refresh(player);
    }

    @Override
    public void applyNameTag(Player player, String prefix, String suffix, int sortPriority)
    {
        this.applyNameTag(player, NametagProfile.builder().prefix(prefix).suffix(suffix).sortPriority(sortPriority).build());
    }

    @Override
    public void clearNameTag(Player player)
    {
        if (player == null)
            return;

        // With the override gone, the next resolve falls back to the matching package or the
        // default profile.
        this.apiProfiles.remove(player.getUniqueId());
        this.refresh(player);
    }

    @Override
    public void setPrefix(Player player, String prefix)
    {
        // Each setter builds a profile with one field set and merges it into the player's current
        // override.
        this.mergeApiProfile(player, NametagProfile.builder().prefix(prefix).build());
    }

    @Override
    public void setSuffix(Player player, String suffix)
    {
        this.mergeApiProfile(player, NametagProfile.builder().suffix(suffix).build());
    }

    @Override
    public void setSortPriority(Player player, int sortPriority)
    {
        this.mergeApiProfile(player, NametagProfile.builder().sortPriority(sortPriority).build());
    }

    @Override
    public void setTeamColor(Player player, String color)
    {
        this.mergeApiProfile(player, NametagProfile.builder().teamColor(color).build());
    }

    @Override
    public void setVisibility(Player player, NametagVisibility visibility)
    {
        this.mergeApiProfile(player, NametagProfile.builder().visibility(visibility).build());
    }

    @Override
    public void setCollision(Player player, NametagCollision collision)
    {
        this.mergeApiProfile(player, NametagProfile.builder().collision(collision).build());
    }

    @Override
    public void setOptions(Player player, boolean allowFriendlyFire, boolean canSeeFriendlyInvisibles)
    {
        this.mergeApiProfile(player, NametagProfile.builder()
                .allowFriendlyFire(allowFriendlyFire)
                .canSeeFriendlyInvisibles(canSeeFriendlyInvisibles)
                .build());
    }

    @Override
    public void hideNametag(Player player)
    {
        // Only the visibility field changes; the other overridden fields are kept.
        this.setVisibility(player, NametagVisibility.NEVER);
    }

    @Override
    public void showNametag(Player player)
    {
        this.setVisibility(player, NametagVisibility.ALWAYS);
    }

    @Override
    public void pauseUpdates(Player player)
    {
        // Nothing is sent here, so the player keeps whatever team was last sent.
        if (player != null)
            this.paused.add(player.getUniqueId());
    }

    @Override
    public void resumeUpdates(Player player)
    {
        if (player == null)
            return;

        this.paused.remove(player.getUniqueId());
        // Resuming resends the current state at once, so changes made while paused take effect.
        this.refresh(player);
    }

    @Override
    public void refresh(Player player)
    {
        if (this.destroyed || player == null || !player.isOnline() || this.paused.contains(player.getUniqueId()))
            return;

        NametagSnapshot next = this.createSnapshot(player);
        NametagSnapshot previous = this.snapshots.put(player.getUniqueId(), next);
        // The team name is built from the player and the sort priority. When it changes, the team
        // must be recreated, because the name identifies the team.
        boolean recreate = previous == null || !previous.getTeamName().equals(next.getTeamName());

        // The old team is removed before the new one is created, so the player does not linger in
        // a team with the old name.
        if (previous != null && recreate)
            this.sendRemove(previous);

        this.sendTeam(next, recreate ? PacketWrapper.TeamMode.CREATE : PacketWrapper.TeamMode.UPDATE, null);
    }

    @Override
    public void refreshAll()
    {
        for (Player player : Utils.getOnline())
            this.refresh(player);
    }

    @Override
    public void remove(Player player)
    {
        if (player == null)
            return;

        // The snapshot is removed before the packet is sent, so a player who was never refreshed
        // sends nothing.
        NametagSnapshot snapshot = this.snapshots.remove(player.getUniqueId());

        if (snapshot != null)
            this.sendRemove(snapshot);
    }

    @Override
    public NametagSnapshot getSnapshot(Player player)
    {
        return player == null ? null : this.snapshots.get(player.getUniqueId());
    }

    @Override
    public Collection<NametagSnapshot> getSnapshots()
    {
        // The values are copied into a list, so later changes to the map do not show through the
        // returned view.
        return Collections.unmodifiableCollection(new ArrayList<NametagSnapshot>(this.snapshots.values()));
    }

    @Override
    public void destroy()
    {
        // Set first so refresh calls that arrive during teardown stop instead of recreating teams.
        this.destroyed = true;

        // Iterates over a copy of the snapshots, because the map is cleared right after.
        for (NametagSnapshot snapshot : new ArrayList<NametagSnapshot>(this.snapshots.values()))
            this.sendRemove(snapshot);

        this.snapshots.clear();
        this.apiProfiles.clear();
        this.packages.clear();
        this.paused.clear();
        HandlerList.unregisterAll(this);
    }

    @EventHandler
    public void onJoin(PlayerJoinEvent event)
    {
        final Player player = event.getPlayer();
        // The task is delayed by 2L and runs against the player, so it rechecks that they are
        // still online and that the manager is not destroyed.
        BukkitTaskScheduler.runDelayedAtEntity(plugin, player, new Runnable()
        {
            @Override
            public void run()
            {
                if (player.isOnline() && !destroyed)
                {
                    // The teams of players already online are created for the newcomer only,
                    // before the newcomer's own team is broadcast.
                    sendExistingTeamsTo(player);
                    refresh(player);
                }
            }
        }, 2L);
    }

    @EventHandler
    public void onQuit(PlayerQuitEvent event)
    {
        this.remove(event.getPlayer());
        // Clearing the pause here means a player who rejoins is not left paused.
        this.paused.remove(event.getPlayer().getUniqueId());
    }

    private void mergeApiProfile(Player player, NametagProfile profile)
    {
        if (player == null)
            return;

        UUID uniqueId = player.getUniqueId();

        // compute reads, merges and writes atomically for this key. With no current override, an
        // empty profile is the base.
        this.apiProfiles.compute(uniqueId, (key, current) -> (current == null ? NametagProfile.builder().build() : current).merge(profile));
        this.refresh(player);
    }

    private NametagSnapshot createSnapshot(Player player)
    {
        ResolvedProfile resolved = this.resolve(player);
        // Text formatting runs on the completed, merged profile, and its sort priority feeds the
        // team name.
        NametagProfile profile = NametagTextFormatter.format(player, resolved.profile);
        return new NametagSnapshot(
                player.getUniqueId(),
                player.getName(),
                NametagTeamName.create(player, profile.getSortPriority()),
                resolved.source,
                profile
        );
    }

    private ResolvedProfile resolve(Player player)
    {
        // Precedence is default, then one package, then the API override. Each merge layers the
        // later profile over the earlier one.
        NametagProfile profile = this.defaultProfile;
        String source = "_DEFAULT_";

        for (NametagPackage nametagPackage : this.sortedPackages())
        {
            if (nametagPackage.matches(player))
            {
                profile = profile.merge(nametagPackage.getProfile());
                source = nametagPackage.getId();
                // Only the first matching package in sorted order applies; lower-priority matches
                // are never merged.
                break;
            }
        }

        NametagProfile apiProfile = this.apiProfiles.get(player.getUniqueId());

        if (apiProfile != null)
        {
            profile = profile.merge(apiProfile);
            // The source reads, for example, "API:vip" for a package override or "API:_DEFAULT_"
            // when no package matched.
            source = "API:" + source;
        }

        return new ResolvedProfile(source, profile.complete());
    }

    private List<NametagPackage> sortedPackages()
    {
        List<NametagPackage> list = new ArrayList<NametagPackage>(this.packages.values());
        Collections.sort(list, new Comparator<NametagPackage>()
        {
            @Override
            public int compare(NametagPackage first, NametagPackage second)
            {
                // Higher priority sorts first, and ties fall back to the id ignoring case.
                // Priorities 10 and 5 order as 10 then 5, and for equal priorities "Admin" comes
                // before "vip".
                int priority = Integer.compare(second.getPriority(), first.getPriority());
                return priority != 0 ? priority : first.getId().compareToIgnoreCase(second.getId());
            }
        });
        return list;
    }

    private void sendExistingTeamsTo(Player viewer)
    {
        // CREATE sent only to the viewer; PacketWrapper's send(Player) precedes it with a remove
        // for the same name.
        for (NametagSnapshot snapshot : this.snapshots.values())
            this.sendTeam(snapshot, PacketWrapper.TeamMode.CREATE, viewer);
    }

    private void sendTeam(NametagSnapshot snapshot, PacketWrapper.TeamMode mode, Player viewer)
    {
        PacketWrapper packet = new PacketWrapper(
                snapshot.getTeamName(),
                snapshot.getProfile(),
                mode.getId(),
                Collections.singletonList(snapshot.getPlayerName())
        );

        // A null viewer means every online player receives the packet.
        if (viewer == null)
            packet.send();
        else
            packet.send(viewer);
    }

    private void sendRemove(NametagSnapshot snapshot)
    {
        // A removal needs only the team name, so the member list is empty.
        PacketWrapper packet = new PacketWrapper(
                snapshot.getTeamName(),
                PacketWrapper.TeamMode.REMOVE.getId(),
                Collections.<String>emptyList()
        );
        packet.send();
    }

    private String normalize(String id)
    {
        // Locale.ROOT keeps case folding independent of the server's default locale.
        return id.toLowerCase(Locale.ROOT);
    }

    /**
     * Pairs the label of where the profile came from with the completed profile, for the snapshot.
     */
    private static final class ResolvedProfile
    {
        private final String source;
        private final NametagProfile profile;

        private ResolvedProfile(String source, NametagProfile profile)
        {
            this.source = source;
            this.profile = profile;
        }
    }
}
