/*
 * Cancellable Bukkit event carrying one player's nametag values: prefix, suffix, text above and
 * below the name, glow color, position and visibility. The player and the custom flag are fixed at
 * construction. Every other value has a setter, so a receiver of the event can replace it before
 * the values are read back.
 */
package com.evvalia.products.leaftags.platform.bukkit.events;

import com.evvalia.plugins.platform.bukkit.resources.BukkitCancellableEvent;

import org.bukkit.entity.Player;

public class NametagChangeEvent extends BukkitCancellableEvent {

    private final Player player;
    private final boolean custom;
    private String prefix;
    private String suffix;
    private String aboveName;
    private String belowName;
    private String glowColor;
    private int position;
    private boolean visible;

    /**
     * Full form for when below-name text and glow color are known; nothing here checks the string
     * arguments, so any of them may be null.
     */
    public NametagChangeEvent(Player player, String prefix, String suffix, String aboveName, String belowName, String glowColor, int position, boolean custom, boolean visible) {
        this.player = player;
        this.prefix = prefix;
        this.suffix = suffix;
        this.aboveName = aboveName;
        this.belowName = belowName;
        this.glowColor = glowColor;
        this.position = position;
        this.custom = custom;
        this.visible = visible;
    }

    /**
     * Shorter form for callers with no below-name text or glow color; both start as null and can
     * still be set later through their setters.
     */
    public NametagChangeEvent(Player player, String prefix, String suffix, String aboveName, int position, boolean custom, boolean visible) {
        this.player = player;
        this.prefix = prefix;
        this.suffix = suffix;
        this.aboveName = aboveName;
        this.belowName = null;
        this.glowColor = null;
        this.position = position;
        this.custom = custom;
        this.visible = visible;
    }

    public Player getPlayer() {
        return player;
    }

    public String getPrefix() {
        return prefix;
    }

    public void setPrefix(String prefix) {
        this.prefix = prefix;
    }

    public String getSuffix() {
        return suffix;
    }

    public void setSuffix(String suffix) {
        this.suffix = suffix;
    }

    public boolean isCustom() {
        return custom;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public String getAboveName() {
        return aboveName;
    }

    public void setAboveName(String aboveName) {
        this.aboveName = aboveName;
    }

    public String getBelowName() {
        return belowName;
    }

    public void setBelowName(String belowName) {
        this.belowName = belowName;
    }

    public String getGlowColor() {
        return glowColor;
    }

    public void setGlowColor(String glowColor) {
        this.glowColor = glowColor;
    }

    /**
     * Wraps each string value in single quotes, so a null prints as 'null' and an empty string as
     * ''; the player part uses the Player object's own toString.
     */
    @Override
    public String toString() {
        return "NametagChangeEvent{" +
                "player=" + player +
                ", custom=" + custom +
                ", prefix='" + prefix + '\'' +
                ", suffix='" + suffix + '\'' +
                ", aboveName='" + aboveName + '\'' +
                ", belowName='" + belowName + '\'' +
                ", glowColor='" + glowColor + '\'' +
                ", position=" + position +
                ", visible=" + visible +
                '}';
    }

}
