/*
 * Bundles a NametagProfile with an id, a priority and optional filters that decide which players
 * it applies to. Packages are made through Builder, which starts at GROUP_PRIORITY with an
 * all-unset profile; its per-field methods rebuild that profile, and naming a player or UUID
 * raises the priority to at least USER_PRIORITY or UUID_PRIORITY. matches checks each set filter
 * in turn (name, UUID, permission, world pattern, then the custom condition), and a player passes
 * only if every one agrees.
 */
package com.evvalia.plugins.platform.bukkit.resources.nametag;

import java.util.Locale;
import java.util.UUID;

import org.bukkit.World;
import org.bukkit.entity.Player;

/**
 * A named nametag profile with optional runtime matching rules.
 *
 */
public final class NametagPackage {

    /**
     * Priority tiers; of these the builder itself applies only GROUP_PRIORITY, UUID_PRIORITY and
     * USER_PRIORITY.
     */
    public static final int DEFAULT_PRIORITY = 0;
    public static final int GROUP_PRIORITY = 1_000;
    public static final int WORLD_PRIORITY = 2_000;
    public static final int UUID_PRIORITY = 3_000;
    public static final int USER_PRIORITY = 4_000;
    public static final int API_PRIORITY = 10_000;

    private final String id;
    private final int priority;
    private final NametagProfile profile;
    private final String permission;
    private final String worldPattern;
    private final String playerName;
    private final UUID uniqueId;
    private final NametagCondition condition;

    private NametagPackage(Builder builder) {
        this.id = builder.id;
        this.priority = builder.priority;
        this.profile = builder.profile;
        this.permission = builder.permission;
        this.worldPattern = builder.worldPattern;
        this.playerName = builder.playerName;
        this.uniqueId = builder.uniqueId;
        this.condition = builder.condition;
    }

    public static Builder builder(String id) {
        return new Builder(id);
    }

    /**
     * Any filter left null is skipped, and a null player never matches.
     */
    public boolean matches(Player player) {
        if (player == null) {
            return false;
        }

        // Name comparison ignores case, so a package built for "Steve" also matches "steve".
        if (playerName != null && !player.getName().equalsIgnoreCase(playerName)) {
            return false;
        }

        if (uniqueId != null && !uniqueId.equals(player.getUniqueId())) {
            return false;
        }

        // An empty permission string counts as unset rather than as a permission to check.
        if (permission != null && !permission.isEmpty() && !player.hasPermission(permission)) {
            return false;
        }

        if (worldPattern != null && !matchesWorld(player.getWorld())) {
            return false;
        }

        return condition == null || condition.test(player);
    }

    /**
     * Compares the lowercased world name with semicolon-separated patterns: "*" matches any world,
     * "*x" a suffix, "x*" a prefix, anything else must equal the name. For example "Lobby_*;
     * *_nether" matches "lobby_2" by prefix and "world_nether" by suffix, but not "survival"; a
     * null world never matches.
     */
    private boolean matchesWorld(World world) {
        if (world == null) {
            return false;
        }

        String name = world.getName().toLowerCase(Locale.ROOT);
        String[] patterns = worldPattern.toLowerCase(Locale.ROOT).split(";");
        for (String pattern : patterns) {
            pattern = pattern.trim();
            // Blank entries left by doubled or trailing semicolons are skipped.
            if (pattern.isEmpty()) {
                continue;
            }
            if ("*".equals(pattern) || name.equals(pattern)) {
                return true;
            }
            if (pattern.startsWith("*") && name.endsWith(pattern.substring(1))) {
                return true;
            }
            if (pattern.endsWith("*") && name.startsWith(pattern.substring(0, pattern.length() - 1))) {
                return true;
            }
        }

        return false;
    }

    public String getId() {
        return id;
    }

    public int getPriority() {
        return priority;
    }

    public NametagProfile getProfile() {
        return profile;
    }

    public String getPermission() {
        return permission;
    }

    public String getWorldPattern() {
        return worldPattern;
    }

    public String getPlayerName() {
        return playerName;
    }

    public UUID getUniqueId() {
        return uniqueId;
    }

    public NametagCondition getCondition() {
        return condition;
    }

    public static final class Builder {
        private final String id;
        /**
         * Default tier when priority is never set; playerName and uniqueId may raise it.
         */
        private int priority = GROUP_PRIORITY;
        /**
         * Starts with every field unset, so untouched fields stay null until
         * NametagProfile.complete fills them.
         */
        private NametagProfile profile = NametagProfile.builder().build();
        private String permission;
        private String worldPattern;
        private String playerName;
        private UUID uniqueId;
        private NametagCondition condition;

        private Builder(String id) {
            // Null or blank ids are rejected; a valid id is stored untrimmed.
            if (id == null || id.trim().isEmpty()) {
                throw new IllegalArgumentException("Nametag package id cannot be empty");
            }
            this.id = id;
        }

        public Builder priority(int priority) {
            this.priority = priority;
            return this;
        }

        public Builder profile(NametagProfile profile) {
            // A null profile becomes an empty one so the per-field methods below can always call
            // toBuilder.
            this.profile = profile == null ? NametagProfile.builder().build() : profile;
            return this;
        }

        public Builder prefix(String prefix) {
            // Each per-field method copies the current profile with one field changed, so calling
            // profile afterwards discards these edits, while calling it first keeps it as the
            // base.
            this.profile = profile.toBuilder().prefix(prefix).build();
            return this;
        }

        public Builder suffix(String suffix) {
            this.profile = profile.toBuilder().suffix(suffix).build();
            return this;
        }

        public Builder sortPriority(int sortPriority) {
            this.profile = profile.toBuilder().sortPriority(sortPriority).build();
            return this;
        }

        public Builder teamColor(String teamColor) {
            this.profile = profile.toBuilder().teamColor(teamColor).build();
            return this;
        }

        public Builder visibility(NametagVisibility visibility) {
            this.profile = profile.toBuilder().visibility(visibility).build();
            return this;
        }

        public Builder collision(NametagCollision collision) {
            this.profile = profile.toBuilder().collision(collision).build();
            return this;
        }

        public Builder allowFriendlyFire(boolean allowFriendlyFire) {
            this.profile = profile.toBuilder().allowFriendlyFire(allowFriendlyFire).build();
            return this;
        }

        public Builder canSeeFriendlyInvisibles(boolean canSeeFriendlyInvisibles) {
            this.profile = profile.toBuilder().canSeeFriendlyInvisibles(canSeeFriendlyInvisibles).build();
            return this;
        }

        public Builder permission(String permission) {
            this.permission = permission;
            return this;
        }

        public Builder world(String worldPattern) {
            this.worldPattern = worldPattern;
            return this;
        }

        public Builder playerName(String playerName) {
            this.playerName = playerName;
            // Only raises: priority(500) then playerName gives 4000, while priority(20000) stays
            // 20000. A later priority call overwrites the raise.
            this.priority = Math.max(priority, USER_PRIORITY);
            return this;
        }

        public Builder uniqueId(UUID uniqueId) {
            this.uniqueId = uniqueId;
            // Raises to UUID_PRIORITY the same way; with both a name and a UUID the result is at
            // least USER_PRIORITY, the larger tier.
            this.priority = Math.max(priority, UUID_PRIORITY);
            return this;
        }

        public Builder condition(NametagCondition condition) {
            this.condition = condition;
            return this;
        }

        public NametagPackage build() {
            return new NametagPackage(this);
        }
    }
}
