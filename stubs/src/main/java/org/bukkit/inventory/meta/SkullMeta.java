// Stand-in for the Bukkit API (not served here): only the members this project uses.
package org.bukkit.inventory.meta;

public interface SkullMeta extends ItemMeta {
    boolean setOwner(String owner);

    void setOwnerProfile(org.bukkit.profile.PlayerProfile profile);

    String getOwner();

    org.bukkit.profile.PlayerProfile getOwnerProfile();
}
