/*
 * Represents one row of a hologram as a client-side armor stand whose entity id is reserved from
 * NMSEntity when the line is built. The row sits 0.25 lower per index than the hologram's
 * location, and its name comes either from one fixed HologramLineText or from a list of frames
 * cycled by time. spawn only arms the line; the stand is shown to a player by send, renamed by
 * update for players the hologram has recorded as sent, moved by updateLocation and removed by
 * hide or destroy, each packet being queued through the player's entity scheduler.
 */
package com.evvalia.plugins.platform.bukkit.resources.holograms.natives;

import com.evvalia.core.platform.bukkit.EvvaLiaHolder;
import com.evvalia.plugins.platform.bukkit.resources.BukkitTaskScheduler;
import com.evvalia.plugins.platform.bukkit.resources.nms.entity.NMSEntity;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Location;
import org.bukkit.entity.Player;

public class HologramLine {
    private volatile boolean spawned = false;

    private Location location;
    private final Hologram hologram;
    private int index;
    private final int armorStandId;

    private final HologramLineText text;

    /**
     * A non-empty frames list overrides text; intervalMillis below zero freezes the frame, zero
     * advances it on every update, and a positive value is the minimum gap between frames.
     */
    private List<HologramLineText> frames;
    private long intervalMillis = -1;
    private int frameIndex = 0;
    private long lastFrameTime = 0L;

    /**
     * Leaves index at 0 and location null; Hologram.addLine sets both through setIndex.
     */
    public HologramLine(Hologram hologram, HologramLineText text) {
        this.hologram = hologram;
        this.armorStandId = newEntityId();
        this.text = text;
    }

    public HologramLine(Hologram hologram, int index, HologramLineText text) {
        this.hologram = hologram;
        this.index = index;
        this.armorStandId = newEntityId();
        this.text = text;
        buildLocation();
    }

    public HologramLine(Hologram hologram, int index, List<HologramLineText> frames, long intervalMillis) {
        this.hologram = hologram;
        // A negative index keeps the default 0, which the frames-only constructor relies on by
        // passing -1.
        if(index >= 0) this.index = index;

        this.armorStandId = newEntityId();
        this.text = null;
        // The frames are copied, so later edits to the caller's list don't change the animation.
        this.frames = frames == null ? null : new ArrayList<>(frames);
        this.intervalMillis = intervalMillis;
        this.lastFrameTime = System.currentTimeMillis();
        buildLocation();
    }

    public HologramLine(Hologram hologram, List<HologramLineText> frames, long intervalMillis) {
        this(hologram, -1, frames, intervalMillis);
    }

    public boolean isSpawned() { return spawned; }

    public Location getLocation() { return location; }

    public Hologram getHologram() { return hologram; }

    public int getIndex() { return index; }

    public int getArmorStandId() { return armorStandId; }

    public HologramLineText getText() { return text; }

    private static NMSEntity nms() {
        NMSEntity instance = NMSEntity.getInstance();
        // Fails fast, so creating any line before NMSEntity is set up throws
        // IllegalStateException.
        if(instance == null) throw new IllegalStateException("NMSEntity was not initialized before creating holograms.");
        return instance;
    }

    private static int newEntityId() {
        return nms().getFreeEntityId();
    }

    private Location buildLocation() {
        if(hologram.getLocation() == null) return null;
        Location base = hologram.getLocation().clone();
        // Index 3 gives an offset of -0.75; a hologram without a location leaves the stored
        // location as it was.
        double added = index == 0 ? 0.0 : -0.25 * index;
        location = base.add(0, added, 0);
        return location;
    }

    public boolean destroy() {
        if(!spawned) return false;
        nms().destroyArmorStand(armorStandId);
        spawned = false;
        return true;
    }

    private void advanceFrameIfNeeded() {
        if(frames == null || frames.isEmpty() || intervalMillis < 0) return;
        long now = System.currentTimeMillis();
        if(intervalMillis == 0 || now - lastFrameTime >= intervalMillis) {
            // With interval 500 and the last change at 1000, an update at 1400 keeps the frame and
            // one at 1500 advances it; with three frames, index 2 wraps to 0.
            frameIndex = (frameIndex + 1) % frames.size();
            lastFrameTime = now;
        }
    }

    private String getCurrentTextFor(Player player) {
        // The modulo keeps the index within the current list; with neither frames nor text the
        // name is empty.
        if(frames != null && !frames.isEmpty()) return frames.get(frameIndex % frames.size()).getText(player);
        if(text != null) return text.getText(player);
        return "";
    }

    public void update() {
        // Frames advance only while both the line and its hologram are spawned.
        if(!spawned || !hologram.isSpawned() || hologram.getLocation() == null || hologram.getLocation().getWorld() == null) {return;}

        advanceFrameIfNeeded();

        for(Player player : hologram.getLocation().getWorld().getPlayers()) {
            if(!player.isOnline()) continue;
            // Players who can no longer see the hologram are hidden on each update, and those
            // never sent are skipped so no name goes to a stand they were not shown.
            if(!hologram.canSee(player)) {
                hide(player);
                continue;
            }

            if(!hologram.hasSent(player)) continue;
            BukkitTaskScheduler.runAtEntity(EvvaLiaHolder.getInstance(), player, () -> nms().updateFakeEntityCustomName(player, getCurrentTextFor(player), armorStandId));
        }
    }

    public void updateLocation() {
        // An unspawned line only recomputes where it would appear.
        if(!spawned || !hologram.isSpawned()) {
            buildLocation();
            return;
        }

        buildLocation();
        if(location == null || location.getWorld() == null) return;
        for(Player player : this.location.getWorld().getPlayers()) {
            if(!player.isOnline() || !hologram.canSee(player) || !hologram.hasSent(player)) continue;
            BukkitTaskScheduler.runAtEntity(EvvaLiaHolder.getInstance(), player, () -> nms().teleportFakeEntity(player, this.location, armorStandId));
        }
    }

    public void setIndex(int size) {
        // Negative rows throw; the stored location is recomputed for the new row.
        if(size < 0) throw new IllegalArgumentException("Index cannot be negative");
        this.index = size;
        buildLocation();
    }

    public void spawn() {
        // Respawning destroys the current stand and restarts the animation from the first frame;
        // the line stays unspawned if the hologram has no location or world.
        if(spawned) destroy();
        this.frameIndex = 0;
        this.lastFrameTime = System.currentTimeMillis();
        buildLocation();
        if(location == null || location.getWorld() == null) return;

        spawned = true;
    }

    public void send(Player player) {
        if(player == null || !player.isOnline() || !spawned) return;
        if(!hologram.canSee(player)) {
            hide(player);
            return;
        }

        BukkitTaskScheduler.runAtEntity(EvvaLiaHolder.getInstance(), player, () -> {
            // Checked again inside the task because the line may be destroyed between scheduling
            // and running.
            if(!spawned) return;
            nms().showFakeEntityArmorStand(player, location, armorStandId, true, true, false);
            nms().updateFakeEntityCustomName(player, getCurrentTextFor(player), armorStandId);
        });
    }

    public void hide(Player player) {
        // The removal is sent whether or not this player was shown the stand.
        if(player == null || !player.isOnline()) return;
        BukkitTaskScheduler.runAtEntity(EvvaLiaHolder.getInstance(), player, () -> nms().hideFakeEntities(player, armorStandId));
    }

    public void setFrames(List<HologramLineText> frames) {
        // Restarting at frame 0 with a fresh timer keeps the index valid for the new list.
        this.frames = frames == null ? null : new ArrayList<>(frames);
        this.frameIndex = 0;
        this.lastFrameTime = System.currentTimeMillis();
    }

    public void setIntervalMillis(long intervalMillis) {
        this.intervalMillis = intervalMillis;
        // Resets the timer so the new interval is measured from now.
        this.lastFrameTime = System.currentTimeMillis();
    }
}
