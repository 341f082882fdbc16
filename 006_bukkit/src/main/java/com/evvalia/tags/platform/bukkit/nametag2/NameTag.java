package com.evvalia.tags.platform.bukkit.nametag2;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * A scoreboard team that gives its members a nametag prefix, suffix and color. Its name starts
 * with the priority, so teams sort by it.
 */
public class NameTag {

    private static final AtomicInteger COUNTER = new AtomicInteger();

    private final String name;
    private String prefix;
    private String suffix;
    private final String color;
    private final int priority;
    private final boolean hidden;
    private boolean visible = true;
    private final List<String> memberList = new ArrayList<>();

    public NameTag(String prefix, String suffix, String color, int priority, boolean hidden) {
        this.name = String.format("%04d", Math.max(priority, 0)) + "_" + COUNTER.incrementAndGet();
        this.prefix = prefix;
        this.suffix = suffix;
        this.color = color;
        this.priority = priority;
        this.hidden = hidden;
    }

    public boolean matches(String prefix, String suffix, boolean visible) {
        return Objects.equals(this.prefix, prefix) && Objects.equals(this.suffix, suffix) && this.visible == visible;
    }

    public String getName() {
        return name;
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

    public String getColor() {
        return color;
    }

    public int getPriority() {
        return priority;
    }

    public boolean isHidden() {
        return hidden;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public void addMember(String playerName) {
        if (!memberList.contains(playerName))
            memberList.add(playerName);
    }

    public List<String> getMemberList() {
        return memberList;
    }
}
