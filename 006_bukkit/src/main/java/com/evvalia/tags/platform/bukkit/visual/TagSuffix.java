package com.evvalia.tags.platform.bukkit.visual;

import com.evvalia.products.leaftags.platform.bukkit.objects.CustomSuffix;

import org.bukkit.ChatColor;
import org.bukkit.entity.Player;

/**
 * A suffix of suffixes.yml that players may pick beside their tag.
 */
public class TagSuffix implements CustomSuffix {

    private final String id;
    private final String name;
    private final String icon;
    private final String preset;
    private final String suffix;
    private final String permission;

    public TagSuffix(String id, String name, String icon, String preset, String suffix, String permission) {
        this.id = id;
        this.name = name;
        this.icon = icon;
        this.preset = preset;
        this.suffix = suffix;
        this.permission = permission;
    }

    public String getId() {
        return id;
    }

    public String getSuffix() {
        return suffix;
    }

    /**
     * The id or the name without colours, ignoring case.
     */
    @Override
    public boolean matchs(String input) {
        return input.equalsIgnoreCase(id) || (name != null && input.equalsIgnoreCase(ChatColor.stripColor(name)));
    }

    /**
     * A suffix without a permission is open to every player.
     */
    @Override
    public boolean hasPermission(Player player) {
        return permission == null || permission.isEmpty() || player.hasPermission(permission);
    }
}
