/*
 * Drives an armor stand that exists only on the client side, drawn for each player through
 * NMSEntity packets and registered in a static cache by entity id when constructed. spawn() needs
 * a location in a world and sets the spawned flag. It then starts a visibility task every 10
 * ticks, which shows the stand to players in range and resends name and helmet to players who
 * already see it. When hided is false, every player in the location's world is a candidate; when
 * it is true, only the UUIDs in viewers are. While floating or rotating, a separate per-tick task
 * offsets height and yaw, teleports the stand for players who already see it, and carries any
 * attached hologram along. spawnedTo is the shared record of who has been sent the entity, and
 * destroy() cancels both tasks, hides the stand from those players and clears the record.
 */
package com.evvalia.plugins.platform.bukkit.resources.nms.entity.types;

import com.evvalia.core.platform.bukkit.EvvaLiaHolder;
import com.evvalia.plugins.platform.bukkit.resources.BukkitTaskScheduler;
import com.evvalia.plugins.platform.bukkit.resources.holograms.natives.Hologram;
import com.evvalia.plugins.platform.bukkit.resources.nms.entity.NMSEntity;
import com.evvalia.plugins.platform.bukkit.resources.nms.entity.action.ArmorStandInteract;
import com.evvalia.plugins.platform.bukkit.resources.nms.entity.action.InteractType;
import com.evvalia.plugins.platform.commons.resources.caffeine.cache.Cache;
import com.evvalia.plugins.platform.commons.resources.caffeine.cache.Caffeine;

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

@SuppressWarnings( "unused" )
public class ArmorStand{
	/**
	 * Each constructor puts the new instance here under its entity id, so an id maps back to its
	 * stand object.
	 */
	public static Cache<Integer, ArmorStand> armorStandCache = Caffeine.newBuilder().build();
	private static final NMSEntity nmsEntity = NMSEntity.getInstance();
	/**
	 * Sent with every packet for this stand; the constructors without an id take a free one from
	 * NMSEntity.
	 */
	private final int entityId;
	/**
	 * -1 means no task is scheduled; ensureAnimLoop, stopAnimLoopIfIdle and destroy test for this
	 * value.
	 */
	private int animTask = -1;
	private int spawnTask = -1;
	private String customName;
	private Location location;
	/**
	 * The last animated position, which is the base plus the float offset with the animated yaw;
	 * spawnFor places newly shown players' copies here, so they see the stand where it currently
	 * is.
	 */
	private Location currentLocation;
	private boolean hided = false;
	private volatile boolean spawned = false;
	private boolean small;
	private boolean clickable;
	private ArmorStandInteract interactHandler;
	private ItemStack helmet;
	/**
	 * Read only while hided is true; the getter hands out this same list, so callers can edit it
	 * in place.
	 */
	private List<UUID> viewers = new ArrayList<>();
	/**
	 * Written from tasks scheduled per player and per location as well as from the calling code,
	 * hence the concurrent set.
	 */
	private final Set<UUID> spawnedTo = Collections.newSetFromMap( new ConcurrentHashMap<>() );
	private boolean floating = false;
	private boolean rotating = false;
	/**
	 * With the defaults the phase grows 0.15 rad per tick, so one full bob takes about 2π/0.15 ≈
	 * 42 ticks and spans 0.25 blocks above and below the base.
	 */
	private float floatPhase = 0f;
	private double floatAmplitude = 0.25; // blocks
	private double floatRadiansPerTick = 0.15;
	public enum RotateMode{OSCILLATE, CONTINUOUS}
	private RotateMode rotateMode = RotateMode.CONTINUOUS;
	/**
	 * OSCILLATE sets yaw to sin(phase)·260 without adding baseYaw; at 0.035 rad per tick one swing
	 * cycle takes about 180 ticks.
	 */
	private float rotatePhase = 0f; // radians for OSCILLATE
	private float rotateDegreesAmplitude = 260f; // degrees for OSCILLATE
	private double rotateRadiansPerTick = 0.035; // speed for OSCILLATE
	private double maxDistance = 35.0;
	/**
	 * Compared against distanceSquared, so no square root is needed; 35 gives 1225, and
	 * setMaxDistance keeps both fields in step.
	 */
	private double maxDistanceSquared = maxDistance * maxDistance;
	private float rotateAngle = 0f; // accumulating angle for CONTINUOUS
	/**
	 * At 3 degrees per tick CONTINUOUS completes a full turn every 120 ticks.
	 */
	private float rotateDegreesPerTick = 3f; // speed for CONTINUOUS
	private float currentYaw = 0f;
	/**
	 * Copied from the location's yaw by spawn() and setLocation; it is the resting yaw when not
	 * rotating and the start angle for CONTINUOUS.
	 */
	private float baseYaw = 0f;
	private Hologram hologram;
	public ArmorStand( int entityId, boolean small ){
		this.entityId = entityId;
		this.small = small;
		armorStandCache.put( entityId, this );
	}
	public ArmorStand( boolean small ){
		this( nmsEntity.getFreeEntityId(), small );
	}
	public ArmorStand(){
		this( nmsEntity.getFreeEntityId(), false );
	}
	public boolean isSpawned(){
		return spawned;
	}
	public boolean isSmall(){
		return small;
	}
	public int getEntityId(){
		return entityId;
	}
	public String getCustomName(){
		return customName;
	}
	public Location getLocation(){
		return location;
	}
	public Location getCurrentLocation(){
		return currentLocation;
	}
	public ItemStack getHelmet(){
		return helmet;
	}
	/**
	 * Before spawn, the helmet is only stored, and spawnFor sends it to each player when they are
	 * first shown the stand.
	 */
	public void setHelmet( ItemStack helmet ){
		this.helmet = helmet;
		if( spawned ){
			sendHelmetUpdate();
		}
	}
	public boolean isClickable(){
		return clickable;
	}
	public void setClickable( boolean clickable ){
		this.clickable = clickable;
	}
	/**
	 * Changes only the field; spawnFor uses it for players shown afterwards, and it picks the
	 * hologram offset (1.5 or 2.5) on the next move.
	 */
	public void setSmall( boolean small ){
		this.small = small;
	}
	public void setCustomName( String customName ){
		this.customName = customName;
		if( spawned ){
			sendNameUpdate();
		}
	}
	public List<UUID> getViewers(){
		return viewers;
	}
	public void setViewers( List<UUID> viewers ){
		this.viewers = viewers;
	}
	public boolean isHided(){
		return hided;
	}
	/**
	 * Runs a visibility pass at once, so the change applies now instead of on the next 10-tick
	 * run.
	 */
	public void setHided( boolean hided ){
		this.hided = hided;
		if( spawned ){
			tickSpawnVisibility();
		}
	}
	public void setHologram( Hologram hologram ){
		this.hologram = hologram;
	}
	public Hologram getHologram(){
		return hologram;
	}

	public ArmorStandInteract getInteractHandler(){
		return interactHandler;
	}
	/**
	 * A null handler also turns clickable off; clickable goes out in the spawn packet, so it
	 * affects only players shown after this call.
	 */
	public void setInteract( ArmorStandInteract interactHandler ){
		this.interactHandler = interactHandler;
		this.clickable = interactHandler != null;
	}

	/**
	 * Before spawn() the loop can't start, because ensureAnimLoop returns early; spawn() starts it
	 * then. Turning floating off stops the loop only if rotating is also off, and the reverse
	 * holds in setRotating.
	 */
	public void setFloating( boolean enable ){
		this.floating = enable;
		if( enable ){
			ensureAnimLoop();
		} else{
			stopAnimLoopIfIdle();
		}
	}

	public void setRotating( boolean enable ){
		this.rotating = enable;
		if( enable ){
			ensureAnimLoop();
		} else{
			stopAnimLoopIfIdle();
		}
	}

	public RotateMode getRotateMode(){
		return rotateMode;
	}
	public void setRotateMode( RotateMode mode ){
		// Null falls back to OSCILLATE, not to the field's initial CONTINUOUS.
		this.rotateMode = mode == null ? RotateMode.OSCILLATE : mode;
	}
	public void resetRotate(){
		this.rotatePhase = 0f;
		this.rotateAngle = 0f;
	}

	public void setFloatingAmplitude( double amplitude ){
		this.floatAmplitude = amplitude;
	}

	public void setFloatingSpeed( double radiansPerTick ){
		this.floatRadiansPerTick = radiansPerTick;
	}

	public void setRotateAmplitude( float degreesAmplitude ){
		this.rotateDegreesAmplitude = degreesAmplitude;
	}

	public void setRotateSpeed( double radiansPerTick ){
		this.rotateRadiansPerTick = radiansPerTick;
	}

	public void setRotateDegreesPerTick( float degPerTick ){
		this.rotateDegreesPerTick = degPerTick;
	}

	public float getCurrentYaw(){
		return currentYaw;
	}

	public void setBaseYaw( float baseYaw ){
		this.baseYaw = baseYaw;
	}

	public void setMaxDistance( double maxDistance ){
		this.maxDistance = maxDistance;
		this.maxDistanceSquared = maxDistance * maxDistance;
	}

	public double getMaxDistance(){
		return maxDistance;
	}

	/**
	 * Keeps at most one animation task, which runs every tick from no delay; it is a no-op while a
	 * task exists or before spawn.
	 */
	private void ensureAnimLoop(){
		if( animTask != -1 ){
			return;
		}
		if( !spawned || location == null || location.getWorld() == null ){
			return;
		}
		animTask = BukkitTaskScheduler.runRepeatingAtLocation( EvvaLiaHolder.getInstance(), location, () -> {
			if( !spawned || location == null || location.getWorld() == null ){
				return;
			}
			// A copy, so the float offset added below never moves the stored base location.
			Location base = location.clone();
			double yOff = 0.0;
			if( floating ){
				// sin stays within [-1, 1], so the offset stays within ±floatAmplitude; the phase
				// starts at 0, so the first tick has no offset.
				yOff = Math.sin( floatPhase ) * floatAmplitude;
				floatPhase += floatRadiansPerTick;
			}
            float yaw = baseYaw;
            if (rotating) {
                if (rotateMode == RotateMode.OSCILLATE) {
                    yaw = (float) (Math.sin(rotatePhase) * rotateDegreesAmplitude);
                    rotatePhase += rotateRadiansPerTick;
                } else {
                    rotateAngle += rotateDegreesPerTick;
                    // Keeps the accumulated angle bounded; for example 357 + 3 = 360 wraps to 0.
                    if (rotateAngle >= 360f || rotateAngle <= -360f) {
                        rotateAngle %= 360f;
                    }
                    yaw = baseYaw + rotateAngle;
                }
            }
            yaw = normalizeYaw(yaw);
			Location animLoc = base.add( 0, yOff, 0 );
            animLoc.setYaw( yaw );
			currentLocation = animLoc;
            currentYaw = yaw;
			if( this.hologram != null && this.hologram.isSpawned() ){
				this.hologram.setLocation( animLoc.clone().add( 0, small ? 1.5 : 2.5, 0 ) );
			}
			// Both branches teleport only players already in spawnedTo; adding new players is left
			// to tickSpawnVisibility.
			if( hided ){
				for( UUID uuid : viewers ){
					if( !spawnedTo.contains( uuid ) ){
						continue;
					}
					Player p = Bukkit.getPlayer( uuid );
					if( p == null || !p.isOnline() || p.isDead() ){
						continue;
					}
					// animLoc is a new object each tick, so the queued teleport keeps this tick's
					// position.
					BukkitTaskScheduler.runAtEntity( EvvaLiaHolder.getInstance(), p, () -> nmsEntity.teleportFakeEntity( p, animLoc, entityId ) );
				}
			} else{
				for( Player p : animLoc.getWorld().getPlayers() ){
					if( !p.isOnline() ){
						continue;
					}
					if( !spawnedTo.contains( p.getUniqueId() ) ){
						continue;
					}
					if( p.isDead() ){
						continue;
					}
					BukkitTaskScheduler.runAtEntity( EvvaLiaHolder.getInstance(), p, () -> nmsEntity.teleportFakeEntity( p, animLoc, entityId ) );
				}
			}
		}, 0L, 1L );
	}

	private void stopAnimLoopIfIdle(){
		if( animTask == -1 ){
			return;
		}
		if( !floating && !rotating ){
			BukkitTaskScheduler.cancelTask( animTask );
			animTask = -1;
		}
	}

	/**
	 * Maps to [-180, 180); Java's % keeps the sign, so 540 becomes 180 and then -180, and -270
	 * stays -270 and then becomes 90.
	 */
	private static float normalizeYaw( float yaw ){
		yaw %= 360f;
		if( yaw >= 180f ){
			yaw -= 360f;
		}
		if( yaw < -180f ){
			yaw += 360f;
		}
		return yaw;
	}
	/**
	 * The location is stored even before spawn, which is how spawn() gets its position. Once
	 * spawned, the new yaw becomes baseYaw and players in the same world are teleported to the raw
	 * location; a running animation loop reapplies its offsets on the next tick.
	 */
	public void setLocation( Location location ){
		this.location = location;
		this.currentLocation = location;
		if( !spawned || location == null || location.getWorld() == null ){
			return;
		}
		this.baseYaw = location.getYaw();
		for( UUID uuid : spawnedTo ){
			Player p = Bukkit.getPlayer( uuid );
			if( p == null || !p.isOnline() || p.getWorld() != location.getWorld() ){
				continue;
			}
			BukkitTaskScheduler.runAtEntity( EvvaLiaHolder.getInstance(), p, () -> nmsEntity.teleportFakeEntity( p, location, entityId ) );
		}
		if( this.hologram != null && this.hologram.isSpawned() ){
			this.hologram.setLocation( location.clone().add( 0, small ? 1.5 : 2.5, 0 ) );
		}
	}
	public void spawn(){
		if( spawned ){
			throw new IllegalStateException( "ArmorStand already spawned" );
		}
		if( location == null || location.getWorld() == null ){
			throw new IllegalArgumentException( "Location cannot be null" );
		}
		// Cloned so animation updates never alias the base location.
		currentLocation = location.clone();
		baseYaw = location.getYaw();
		if( hologram != null && !hologram.isSpawned() ){
			hologram.spawn();
		}
		// spawned is set first: spawnFor, which tickSpawnVisibility's tasks call, and ensureAnimLoop
		// both need it to be true.
		spawned = true;
		tickSpawnVisibility();
		if( floating || rotating ){
			ensureAnimLoop();
		}
		// From here on the 10-tick pass shows and refreshes the stand for players as they come
		// into range.
		spawnTask = BukkitTaskScheduler.runRepeatingAtLocation( EvvaLiaHolder.getInstance(), location, this::tickSpawnVisibility, 0L, 10L );
	}
	/**
	 * For each candidate player, the per-player task sends the full spawn if they are not yet in
	 * spawnedTo and only name and helmet otherwise. In hided mode, world and range are checked
	 * here; in the other mode, spawnFor checks them.
	 */
	private void tickSpawnVisibility(){
		if( location == null || location.getWorld() == null ){
            return;
        }
		if( hided ){
			for( UUID uuid : viewers ){
				Player p = Bukkit.getPlayer( uuid );
				if( p == null || !p.isOnline() || p.isDead() ){
					continue;
				}
				BukkitTaskScheduler.runAtEntity( EvvaLiaHolder.getInstance(), p, () -> {
					if( p.getWorld() != location.getWorld() ){
						return;
					}
					if( p.getLocation().distanceSquared( location ) >= maxDistanceSquared ){
						return;
					}
					if( !spawnedTo.contains( uuid ) ){
						spawnFor( p );
					} else{
						applyMetaFor( p );
					}
				} );
			}
			// Iterates over a copy, because the queued tasks remove entries from spawnedTo while
			// this loop runs.
			for( UUID uuid : new HashSet<>( spawnedTo ) ){
				if( viewers.contains( uuid ) ){
					continue;
				}
				Player p = Bukkit.getPlayer( uuid );
				if( p != null && p.isOnline() ){
					BukkitTaskScheduler.runAtEntity( EvvaLiaHolder.getInstance(), p, () -> {
						nmsEntity.hideFakeEntities( p, entityId );
						spawnedTo.remove( uuid );
					} );
				} else{
					// An offline player can't receive the hide packet, so the UUID is only
					// forgotten.
					spawnedTo.remove( uuid );
				}
			}
		} else{
			for( Player p : location.getWorld().getPlayers() ){
				if( !p.isOnline() ){
					continue;
				}
				UUID uuid = p.getUniqueId();
				BukkitTaskScheduler.runAtEntity( EvvaLiaHolder.getInstance(), p, () -> {
					if( !spawnedTo.contains( uuid ) ){
						spawnFor( p );
					} else{
						applyMetaFor( p );
					}
				} );
			}
			// Only players who are gone, dead or in another world are forgotten, with no hide
			// packet; a later pass sends them a fresh spawn when they return. Players who only
			// walk out of range stay tracked.
			for( UUID uuid : new HashSet<>( spawnedTo ) ){
				Player p = Bukkit.getPlayer( uuid );
				if( p == null || p.isDead() || !p.isOnline() || p.getWorld() != location.getWorld() ){
					spawnedTo.remove( uuid );
				}
			}
		}
    }
	private void spawnFor( Player player ){
		// A task queued before destroy() shows nothing.
		if( !spawned ){
			return;
		}
		// The copy appears at the animated position, but the range check below uses the base
		// location.
		Location loc = currentLocation != null ? currentLocation : location;
		if( player.getWorld() != location.getWorld() ){
			return;
		}
		if( player.getLocation().distanceSquared( location ) >= maxDistanceSquared ){
			return;
		}
		if( player.isDead() ){
			return;
		}
		nmsEntity.showFakeEntityArmorStand( player, loc, entityId, true, small, clickable );
		if( customName != null ){
			nmsEntity.updateFakeEntityCustomName( player, customName, entityId );
		}
		if( helmet != null ){
			nmsEntity.helmetFakeEntity( player, helmet, entityId );
		}
		// Added only after the packets are sent, so a player who fails a check above is tried
		// again on the next pass.
		spawnedTo.add( player.getUniqueId() );
	}
	/**
	 * Resent every 10 ticks to players who already see the stand.
	 */
	private void applyMetaFor( Player player ){
		if( customName != null ){
			nmsEntity.updateFakeEntityCustomName( player, customName, entityId );
		}
		if( helmet != null ){
			nmsEntity.helmetFakeEntity( player, helmet, entityId );
		}
	}
	/**
	 * Both tasks are cancelled before anything else, so no new spawnFor is queued. Any that are
	 * already queued see spawned as false and do nothing. After this, spawn() may be called again.
	 */
	public void destroy(){
		if( !spawned ){
			return;
		}
		if( spawnTask != -1 ){
			BukkitTaskScheduler.cancelTask( spawnTask );
			spawnTask = -1;
		}
		if( animTask != -1 ){
			BukkitTaskScheduler.cancelTask( animTask );
			animTask = -1;
		}
		if( hologram != null && hologram.isSpawned() ){
			hologram.destroy();
		}
		for( UUID uuid : new HashSet<>( spawnedTo ) ){
			Player p = Bukkit.getPlayer( uuid );
			if( p != null && p.isOnline() ){
				BukkitTaskScheduler.runAtEntity( EvvaLiaHolder.getInstance(), p, () -> nmsEntity.hideFakeEntities( p, entityId ) );
			}
		}
		spawnedTo.clear();
		spawned = false;
	}
	private void sendNameUpdate(){
		if( !spawned || location == null || location.getWorld() == null ){
			return;
		}
		for( UUID uuid : spawnedTo ){
			Player p = Bukkit.getPlayer( uuid );
			if( p == null || !p.isOnline() ){
				continue;
			}
			BukkitTaskScheduler.runAtEntity( EvvaLiaHolder.getInstance(), p, () -> nmsEntity.updateFakeEntityCustomName( p, customName, entityId ) );
		}
	}
	private void sendHelmetUpdate(){
		if( !spawned || location == null || location.getWorld() == null ){
			return;
		}
		for( UUID uuid : spawnedTo ){
			Player p = Bukkit.getPlayer( uuid );
			if( p == null || !p.isOnline() ){
				continue;
			}
			BukkitTaskScheduler.runAtEntity( EvvaLiaHolder.getInstance(), p, () -> nmsEntity.helmetFakeEntity( p, helmet, entityId ) );
		}
	}
	/**
	 * Forwards to the handler whatever the clickable flag is; with no handler, the click is
	 * ignored.
	 */
	public void onClick( Player player, InteractType interactType ){
		if( interactHandler != null ){
			interactHandler.onClick( player, interactType );
		}
	}

}
