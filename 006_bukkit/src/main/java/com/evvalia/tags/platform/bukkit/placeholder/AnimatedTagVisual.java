package com.evvalia.tags.platform.bukkit.placeholder;

import com.evvalia.products.leaftags.platform.bukkit.objects.animated.AnimatedVisual;
import com.evvalia.tags.platform.bukkit.visual.BukkitConfiguredTag;
import com.evvalia.tags.platform.bukkit.visual.TagTab;

import java.util.List;

import org.bukkit.entity.Player;

/**
 * The look of an animated tag: its prefix and the text above the name go through frames, one step
 * each time animate runs.
 */
public class AnimatedTagVisual extends BukkitConfiguredTag implements AnimatedVisual {

    private final List<String> prefixFrames;
    private final List<String> aboveNameFrames;
    private int frameId;
    private int aboveNameFrameId;

    public AnimatedTagVisual(String name, String color, List<String> prefixFrames, String suffix, String preset,
                             List<String> aboveNameFrames, String belowName, String glowColor, String selfPrefix, TagTab tab) {
        super(name, color, prefixFrames.get(0), suffix, preset, aboveNameFrames.isEmpty() ? null : aboveNameFrames.get(0),
                belowName, glowColor, selfPrefix, tab);
        this.prefixFrames = prefixFrames;
        this.aboveNameFrames = aboveNameFrames;
    }

    public void animate() {
        frameId = (frameId + 1) % prefixFrames.size();
        if (!aboveNameFrames.isEmpty())
            aboveNameFrameId = (aboveNameFrameId + 1) % aboveNameFrames.size();
    }

    @Override
    public List<String> getPrefixFrames() {
        return prefixFrames;
    }

    @Override
    public int getFrameId() {
        return frameId;
    }

    @Override
    public int getAboveNameFrameId() {
        return aboveNameFrameId;
    }

    @Override
    public String getCurrentBelowName(Player player) {
        return getBelowName(player);
    }

    @Override
    public String getCurrentAboveName(Player player) {
        return aboveNameFrames.isEmpty() ? null : text(player, aboveNameFrames.get(aboveNameFrameId), true);
    }

    @Override
    public String getCurrentPrefix(Player player) {
        return text(player, prefixFrames.get(frameId), true);
    }

    @Override
    public String getCurrentBelowNameRaw(Player player) {
        return getBelowNameRaw(player);
    }

    @Override
    public String getCurrentAboveNameRaw(Player player) {
        return aboveNameFrames.isEmpty() ? null : text(player, aboveNameFrames.get(aboveNameFrameId), false);
    }

    @Override
    public String getCurrentPrefixRaw(Player player) {
        return text(player, prefixFrames.get(frameId), false);
    }
}
