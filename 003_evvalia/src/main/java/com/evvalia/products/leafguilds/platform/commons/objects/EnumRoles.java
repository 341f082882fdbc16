/*
 * Ranks guild roles by a fixed priority, from MEMBER at 0 up to LEADER at 3, and comparisons read
 * that number.
 */
package com.evvalia.products.leafguilds.platform.commons.objects;

public enum EnumRoles {
    MEMBER(0),
    RECRUITER(1),
    MODERATOR(2),
    LEADER(3);

    private final int priority;

    EnumRoles(int priority) {
        this.priority = priority;
    }

    public int getPriority() {
        return priority;
    }

    /**
     * The comparison is strict, so a role is neither higher nor lower than itself.
     */
    boolean isHigherThan(EnumRoles role) {
        return this.priority > role.priority;
    }

    boolean isLowerThan(EnumRoles role) {
        return this.priority < role.priority;
    }
}
