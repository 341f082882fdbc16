/*
 * Read-only view of a guild: identity, tag, icon, founder, settings, upgrade and members. The
 * default methods work out the leader, the online members and the role filters by streaming
 * getMembers again on each call.
 */
package com.evvalia.products.leafguilds.platform.commons.objects;

import java.util.List;
import java.util.UUID;
import java.util.stream.Collectors;

import org.bukkit.inventory.ItemStack;

public interface Guild {

    String getId();

    String getName();

    String getTag();

    String getColorTag();

    String getColorTagRaw();

    String getIconAsString();

    ItemStack getIcon();

    String getCreationDate();

    UUID getFounder();

    String getFounderName();

    Description getDescription();

    String getDiscord();

    boolean isPublic();

    boolean acceptRequests();

    boolean isVisible();

    @Deprecated
    boolean isPremium();

    @Deprecated
    default boolean isVip() {
        return isPremium();
    }

    /**
     * Gives the same answer as isPremium and isVip, so overriding isPremium changes all three.
     */
    default boolean isUpgraded() {
        return isPremium();
    }

    GuildOptions getOptions();

    default Member getLeader() {
        // Returns the first member, in list order, whose role enum is LEADER, or null when no
        // member has that role.
        return getMembers().stream().filter(member -> member.getRole().getEnum() == EnumRoles.LEADER).findFirst().orElse(null);
    }

    int getMemberCount();

    boolean hasMember(UUID uuid);

    Member getMember(UUID uuid);

    List<Member> getMembers();

    int getMaxMembers();

    GuildUpgrade getUpgrade();

    default List<Member> getOnlineMembers() {
        // Builds a fresh list on each call, so adding to it or removing from it leaves getMembers
        // unchanged.
        return getMembers().stream().filter(Member::isOnline).collect(Collectors.toList());
    }

    default List<Member> getMembers(EnumRoles role) {
        return getMembers().stream().filter(member -> member.getRole().getEnum() == role).collect(Collectors.toList());
    }

    String applyPlaceholders(String message);

}
