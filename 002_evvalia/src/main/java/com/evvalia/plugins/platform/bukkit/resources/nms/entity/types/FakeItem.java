/*
 * Shows a dropped-item entity that exists only through per-player NMSEntity packets. spawn()
 * queues a refresh for each online player in the location's world, sets the spawned flag and
 * repeats that pass every 60 ticks. refreshFor then uses canSee to show, hide, teleport or re-send
 * the item for that player. spawnedTo records who has been sent the entity; cleanupTrackedPlayers
 * hides the item from tracked players who no longer pass canSee, and destroy() hides it from all
 * of them.
 */
package com.evvalia.plugins.platform.bukkit.resources.nms.entity.types;

import com.evvalia.core.platform.bukkit.EvvaLiaHolder;
import com.evvalia.plugins.platform.bukkit.resources.BukkitTaskScheduler;
import com.evvalia.plugins.platform.bukkit.resources.nms.entity.NMSEntity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

public class FakeItem{
	private static NMSEntity nmsEntity = NMSEntity.getInstance();
	private final int entityId;
	private int updateTask = -1;
	private Location location;
	private volatile boolean spawned = false;
	private ItemStack item;
	private boolean hided = false;
	private List<UUID> viewers = new ArrayList<>();
	/**
	 * Always excluded by canSee, even when also listed in viewers or when hided is false.
	 */
	private List<UUID> hiddenViewers = new ArrayList<>();
	private final Set<UUID> spawnedTo = Collections.newSetFromMap( new ConcurrentHashMap<>() );
	public FakeItem( ItemStack item ){
		this.entityId = nmsEntity.getFreeEntityId();
        this.item = item;
	}
	public FakeItem(){
		this.entityId = nmsEntity.getFreeEntityId();
	}
	public List<UUID> getViewers(){
		return viewers;
	}
	public List<UUID> getHiddenViewers(){
		return hiddenViewers;
	}
	public boolean isHided(){
		return hided;
	}
	/**
	 * Sends nothing itself; the change shows on the next 60-tick pass or the next setItem or
	 * setLocation.
	 */
	public void setHided( boolean hided ){
		this.hided = hided;
	}
	public ItemStack getItem(){
		return item;
	}
	/**
	 * Players already shown get an item update; players not yet shown receive the new item in
	 * their spawn packet.
	 */
	public void setItem( ItemStack item ){
		this.item = item;
		if( location != null && location.getWorld() != null && spawned ){
			for( Player player : location.getWorld().getPlayers() ){
				if( !player.isOnline() ){
					continue;
				}
				BukkitTaskScheduler.runAtEntity( EvvaLiaHolder.getInstance(), player, () -> refreshFor( player, true, false ) );
			}
		}
	}
	/**
	 * Players already shown are teleported; the cleanup then hides the item from tracked players
	 * who can no longer see it.
	 */
	public void setLocation( Location location ){
		this.location = location;
		if( !spawned ){
			return;
		}
		if( location == null || location.getWorld() == null ){
			return;
		}
		for( Player player : location.getWorld().getPlayers() ){
			if( !player.isOnline() ){
				continue;
			}
			BukkitTaskScheduler.runAtEntity( EvvaLiaHolder.getInstance(), player, () -> refreshFor( player, false, true ) );
		}
		cleanupTrackedPlayers();
	}
	public void destroy(){
		if( !spawned ){
			return;
		}
		if( updateTask != -1 ){
			BukkitTaskScheduler.cancelTask( updateTask );
			updateTask = -1;
		}
		for( UUID uuid : new HashSet<>( spawnedTo ) ){
			Player player = Bukkit.getPlayer( uuid );
			if( player != null && player.isOnline() ){
				BukkitTaskScheduler.runAtEntity( EvvaLiaHolder.getInstance(), player, () -> nmsEntity.hideFakeEntities( player, entityId ) );
			}
		}
		spawnedTo.clear();
		spawned = false;
	}
	public void spawn(){
		if( spawned ){
			throw new IllegalStateException( "ArmorStand is already spawned" );
		}
		if( location == null || location.getWorld() == null ){
			throw new IllegalArgumentException( "Location cannot be null or in an unloaded world" );
		}
		// refreshFor returns early while spawned is false, so these queued tasks show the item
		// only if they run after the flag is set below; the repeating task's first pass, with no
		// delay, covers players either way.
		for( Player player : location.getWorld().getPlayers() ){
			if( !player.isOnline() ){
				continue;
			}
			BukkitTaskScheduler.runAtEntity( EvvaLiaHolder.getInstance(), player, () -> refreshFor( player, false, false ) );
		}
		spawned = true;
		// Runs every 60 ticks, about three seconds at 20 ticks per second.
		updateTask = BukkitTaskScheduler.runRepeatingAtLocation( EvvaLiaHolder.getInstance(), location, () -> {
			if( location == null || location.getWorld() == null ){
				return;
			}
			for( Player player : location.getWorld().getPlayers() ){
				if( !player.isOnline() ){
					continue;
				}
				BukkitTaskScheduler.runAtEntity( EvvaLiaHolder.getInstance(), player, () -> refreshFor( player, false, false ) );
			}
			cleanupTrackedPlayers();
		}, 0L, 60L );
	}
	/**
	 * Set.add returns true only for a new viewer, who gets the full spawn with the current
	 * location and item; that is why no teleport or item update follows in that case.
	 */
	private void refreshFor( Player player, boolean updateItem, boolean teleportExisting ){
		if( !spawned ){
			return;
		}
		UUID uuid = player.getUniqueId();
		if( !canSee( player ) ){
			if( spawnedTo.remove( uuid ) ){
				nmsEntity.hideFakeEntities( player, entityId );
			}
			return;
		}
		if( spawnedTo.add( uuid ) ){
			nmsEntity.showFakeEntityItem( player, location, item, entityId );
			return;
		}
		if( teleportExisting ){
			nmsEntity.teleportFakeEntity( player, location, entityId );
		}
		if( updateItem ){
			nmsEntity.updateFakeEntityItem( player, item, entityId );
		}
	}
	/**
	 * Offline players, a missing world, hided without a viewers entry, a hiddenViewers entry or a
	 * different world each make this false.
	 */
	private boolean canSee( Player player ){
		if( player == null || !player.isOnline() || location == null || location.getWorld() == null ){
			return false;
		}
		UUID uuid = player.getUniqueId();
		if( hided && !viewers.contains( uuid ) ){
			return false;
		}
		if( hiddenViewers.contains( uuid ) ){
			return false;
		}
		return player.getWorld() == location.getWorld();
	}
	/**
	 * Offline players are forgotten without packets; online players who fail canSee are hidden in
	 * a per-player task.
	 */
	private void cleanupTrackedPlayers(){
		for( UUID uuid : new HashSet<>( spawnedTo ) ){
			Player player = Bukkit.getPlayer( uuid );
			if( player == null || !player.isOnline() ){
				spawnedTo.remove( uuid );
				continue;
			}
			if( canSee( player ) ){
				continue;
			}
			BukkitTaskScheduler.runAtEntity( EvvaLiaHolder.getInstance(), player, () -> {
				nmsEntity.hideFakeEntities( player, entityId );
				spawnedTo.remove( uuid );
			} );
		}
	}

}
