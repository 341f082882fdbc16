/*
 * Holds the display settings of one nametag, where every field may be null to mean unset. Profiles
 * are immutable and built through Builder; toBuilder copies one for editing, merge layers an
 * override on top field by field, and complete fills unset fields from DEFAULTS. The public
 * getters substitute a fallback for null, while the package-private Raw getters expose the unset
 * state so package code can tell an unset field from one set to the default value.
 */
package com.evvalia.plugins.platform.bukkit.resources.nametag;

/**
 * Full display state for one nametag.
 */
public final class NametagProfile {

    /**
     * Base used by complete: empty prefix and suffix, sort priority 0, visibility and collision
     * ALWAYS, friendly fire on, friendly invisibles not seen; teamColor is left null, so even a
     * completed profile may have no team color.
     */
    private static final NametagProfile DEFAULTS = builder()
            .prefix("")
            .suffix("")
            .sortPriority(0)
            .visibility(NametagVisibility.ALWAYS)
            .collision(NametagCollision.ALWAYS)
            .allowFriendlyFire(true)
            .canSeeFriendlyInvisibles(false)
            .build();

    /**
     * The number and flags are boxed so null can mean unset, which merge relies on.
     */
    private final String prefix;
    private final String suffix;
    private final Integer sortPriority;
    private final String teamColor;
    private final NametagVisibility visibility;
    private final NametagCollision collision;
    private final Boolean allowFriendlyFire;
    private final Boolean canSeeFriendlyInvisibles;

    private NametagProfile(Builder builder) {
        this.prefix = builder.prefix;
        this.suffix = builder.suffix;
        this.sortPriority = builder.sortPriority;
        this.teamColor = builder.teamColor;
        this.visibility = builder.visibility;
        this.collision = builder.collision;
        this.allowFriendlyFire = builder.allowFriendlyFire;
        this.canSeeFriendlyInvisibles = builder.canSeeFriendlyInvisibles;
    }

    public static Builder builder() {
        return new Builder();
    }

    public static NametagProfile defaults() {
        return DEFAULTS;
    }

    /**
     * The boxed overloads are chosen here, so unset numbers and flags stay null in the copy
     * instead of being unboxed.
     */
    public Builder toBuilder() {
        return new Builder()
                .prefix(prefix)
                .suffix(suffix)
                .sortPriority(sortPriority)
                .teamColor(teamColor)
                .visibility(visibility)
                .collision(collision)
                .allowFriendlyFire(allowFriendlyFire)
                .canSeeFriendlyInvisibles(canSeeFriendlyInvisibles);
    }

    /**
     * Each non-null field of the override wins, otherwise this profile's value is kept; a null
     * override returns this. For example a base with prefix "[A]" and suffix "x" merged with an
     * override setting only prefix "[B]" gives prefix "[B]" and suffix "x".
     */
    public NametagProfile merge(NametagProfile override) {
        if (override == null) {
            return this;
        }

        return builder()
                .prefix(override.prefix != null ? override.prefix : prefix)
                .suffix(override.suffix != null ? override.suffix : suffix)
                .sortPriority(override.sortPriority != null ? override.sortPriority : sortPriority)
                .teamColor(override.teamColor != null ? override.teamColor : teamColor)
                .visibility(override.visibility != null ? override.visibility : visibility)
                .collision(override.collision != null ? override.collision : collision)
                .allowFriendlyFire(override.allowFriendlyFire != null ? override.allowFriendlyFire : allowFriendlyFire)
                .canSeeFriendlyInvisibles(override.canSeeFriendlyInvisibles != null ? override.canSeeFriendlyInvisibles : canSeeFriendlyInvisibles)
                .build();
    }

    /**
     * Uses this profile as the override on DEFAULTS, so set fields win and unset ones take default
     * values.
     */
    public NametagProfile complete() {
        return DEFAULTS.merge(this);
    }

    /**
     * The null fallbacks in these getters match DEFAULTS, while the Raw variants still return the
     * null.
     */
    public String getPrefix() {
        return prefix == null ? "" : prefix;
    }

    String getPrefixRaw() {
        return prefix;
    }

    public String getSuffix() {
        return suffix == null ? "" : suffix;
    }

    String getSuffixRaw() {
        return suffix;
    }

    public int getSortPriority() {
        return sortPriority == null ? 0 : sortPriority;
    }

    Integer getSortPriorityRaw() {
        return sortPriority;
    }

    /**
     * No fallback here, so unlike the other getters this may return null.
     */
    public String getTeamColor() {
        return teamColor;
    }

    public NametagVisibility getVisibility() {
        return visibility == null ? NametagVisibility.ALWAYS : visibility;
    }

    NametagVisibility getVisibilityRaw() {
        return visibility;
    }

    public NametagCollision getCollision() {
        return collision == null ? NametagCollision.ALWAYS : collision;
    }

    NametagCollision getCollisionRaw() {
        return collision;
    }

    public boolean isAllowFriendlyFire() {
        // Unset reads as true here but as false for canSeeFriendlyInvisibles, as in DEFAULTS.
        return allowFriendlyFire == null || allowFriendlyFire;
    }

    Boolean getAllowFriendlyFireRaw() {
        return allowFriendlyFire;
    }

    public boolean isCanSeeFriendlyInvisibles() {
        return canSeeFriendlyInvisibles != null && canSeeFriendlyInvisibles;
    }

    Boolean getCanSeeFriendlyInvisiblesRaw() {
        return canSeeFriendlyInvisibles;
    }

    public static final class Builder {
        private String prefix;
        private String suffix;
        private Integer sortPriority;
        private String teamColor;
        private NametagVisibility visibility;
        private NametagCollision collision;
        private Boolean allowFriendlyFire;
        private Boolean canSeeFriendlyInvisibles;

        private Builder() {
        }

        public Builder prefix(String prefix) {
            this.prefix = prefix;
            return this;
        }

        public Builder suffix(String suffix) {
            this.suffix = suffix;
            return this;
        }

        /**
         * The int and Integer overloads let callers pass a primitive or clear the field with null;
         * toBuilder and merge use the Integer one.
         */
        public Builder sortPriority(int sortPriority) {
            this.sortPriority = sortPriority;
            return this;
        }

        public Builder sortPriority(Integer sortPriority) {
            this.sortPriority = sortPriority;
            return this;
        }

        public Builder teamColor(String teamColor) {
            this.teamColor = teamColor;
            return this;
        }

        public Builder visibility(NametagVisibility visibility) {
            this.visibility = visibility;
            return this;
        }

        public Builder collision(NametagCollision collision) {
            this.collision = collision;
            return this;
        }

        public Builder allowFriendlyFire(boolean allowFriendlyFire) {
            this.allowFriendlyFire = allowFriendlyFire;
            return this;
        }

        public Builder allowFriendlyFire(Boolean allowFriendlyFire) {
            this.allowFriendlyFire = allowFriendlyFire;
            return this;
        }

        public Builder canSeeFriendlyInvisibles(boolean canSeeFriendlyInvisibles) {
            this.canSeeFriendlyInvisibles = canSeeFriendlyInvisibles;
            return this;
        }

        public Builder canSeeFriendlyInvisibles(Boolean canSeeFriendlyInvisibles) {
            this.canSeeFriendlyInvisibles = canSeeFriendlyInvisibles;
            return this;
        }

        public NametagProfile build() {
            return new NametagProfile(this);
        }
    }
}
