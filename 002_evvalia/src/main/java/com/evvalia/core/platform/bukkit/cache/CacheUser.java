/*
 * Holds per-player state for an online Bukkit player: the wrapped Player, its database User and
 * Cooldowns, its scoreboard and current menu, plus helpers for permissions, inventory, titles,
 * sounds and tab list. load builds a provisional User, then on an async task ensures the database
 * record exists and refreshes the stored UUID and name. It then switches to the player's entity
 * scheduler to either kick the player or cache the user, register this object with the cache
 * manager and fire CacheLoadEvent. unload reverses this, saving name and address asynchronously
 * and removing the entry. The static lookups go through EvvaLiaHolder.
 */
package com.evvalia.core.platform.bukkit.cache;

import com.evvalia.core.platform.bukkit.EvvaLiaHolder;
import com.evvalia.core.platform.bukkit.api.events.CacheLoadEvent;
import com.evvalia.core.platform.commons.cache.cooldown.Cooldowns;
import com.evvalia.core.platform.commons.cache.player.AbstractCacheUser;
import com.evvalia.plugins.PluginConfig;
import com.evvalia.plugins.cache.objects.User;
import com.evvalia.plugins.database.AbstractDatabase;
import com.evvalia.plugins.platform.bukkit.loader.BukkitLoader;
import com.evvalia.plugins.platform.bukkit.resources.BukkitTaskScheduler;
import com.evvalia.plugins.platform.bukkit.resources.BukkitVersion;
import com.evvalia.plugins.platform.bukkit.resources.EnumSound;
import com.evvalia.plugins.platform.bukkit.resources.chatty.util.textapi.Title;
import com.evvalia.plugins.platform.bukkit.resources.menu.Menu;
import com.evvalia.plugins.platform.bukkit.resources.scoreboard.api.Scoreboard;
import com.evvalia.plugins.platform.bukkit.resources.strings.StringUtils;
import com.evvalia.plugins.platform.bukkit.resources.title.TablistAPI;
import com.evvalia.plugins.platform.bukkit.resources.xseries.XSound;
import com.evvalia.plugins.platform.bukkit.resources.xseries.messages.ActionBar;
import com.evvalia.plugins.platform.commons.resources.player.BedrockCompatibility;

import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.metadata.MetadataValue;

public class CacheUser extends AbstractCacheUser<Player> {

    /**
     * Resolved once, when the class initializes. EvvaLiaHolder.init must have run before
     * CacheUser is first used, otherwise this stays null.
     */
    private final static BukkitLoader instance = EvvaLiaHolder.getInstance();

    private final Player player;

    /**
     * Public and writable, but sendScoreboard is what destroys the previous board before a
     * replacement; unload destroys whatever is held here.
     */
    public Scoreboard scoreboard;
    /**
     * The menu last opened through openMenu, or null after openMenu(null).
     */
    private Menu currentMenu;

    public CacheUser(Player player) {
        super(player);
        this.player = player;
    }

    /**
     * Throws NullPointerException from EvvaLiaHolder if init has not run yet.
     */
    public static CacheUser getCache(Player player) {
        return EvvaLiaHolder.getCacheManager().getCache(player);
    }

    public static <T> T getCache(Player player, Class<?> clazz) {
        return EvvaLiaHolder.getCacheManager().getCache(player, clazz);
    }

    @Override
    public Player getPlayer() {
        return player;
    }

    @Override
    public String getName() {
        return player.getName();
    }

    @Override
    public UUID getUniqueId() {
        return player.getUniqueId();
    }

    @Override
    public boolean hasAdminPermission() {
        // An operator, or a player who has the "*" node, counts as admin.
        return player.isOp() || player.hasPermission("*");
    }

    @Override
    public boolean hasPermission(String permission) {
        // A null or empty permission is always granted, and admins pass every check, so "" or null
        // never denies.
        return permission == null || permission.isEmpty()
                || hasAdminPermission()
                || player.hasPermission(permission);
    }

    @Override
    public boolean isOnline() {
        return player != null && player.isOnline();
    }

    @Override
    public boolean isVanish() {
        // From 1.19 on, an invisible player counts as vanished. Otherwise the player counts as
        // vanished only if any value under the "vanished" or "vanish" metadata key is true. For
        // example, a single false entry under "vanish" with no "vanished" key gives false.
        if (BukkitVersion.v1_19.isNewerOrEqual()) {
            boolean isInvisible = player.isInvisible();
            if (isInvisible) return true;
        }

        return (player.hasMetadata("vanished") && player.getMetadata("vanished").stream().anyMatch(MetadataValue::asBoolean)) ||
                (player.hasMetadata("vanish") && player.getMetadata("vanish").stream().anyMatch(MetadataValue::asBoolean));
    }

    @Override
    public String getAddress() {
        // Returns only the host part, without the port. It is null while offline or when Bukkit
        // reports no address.
        return player.isOnline() && player.getAddress() != null ? player.getAddress().getAddress().getHostAddress() : null;
    }

    public Scoreboard getScoreboard() {
        return scoreboard;
    }

    public Menu getCurrentMenu() {
        return currentMenu;
    }

    public void setCurrentMenu(Menu currentMenu) {
        this.currentMenu = currentMenu;
    }

    /**
     * Passing null closes the inventory and forgets the menu. Otherwise the menu is bound to the
     * player and executed before its inventory is opened, and it is recorded as current only after
     * opening.
     */
    public void openMenu(Menu menu) {
        if (menu == null) {
            currentMenu = null;
            player.closeInventory();
            return;
        }

        player.closeInventory();

        menu.setPlayer(player);
        menu.onExecute();
        player.openInventory(menu.getInventory());
        currentMenu = menu;
    }

    /**
     * Only swaps the reference and destroys the old board. Passing null destroys the current board
     * and leaves none.
     */
    public void sendScoreboard(Scoreboard scoreboard) {
        if (this.scoreboard != null) {
            this.scoreboard.destroy();
        }

        this.scoreboard = scoreboard;
    }

    /**
     * Counts null slots. On 1.9 and newer it uses storage contents, which excludes the armor and
     * off-hand arrays; older versions use getContents.
     */
    public int getInventoryAvailableSpace() {
        ItemStack[] contents = (BukkitVersion.getCurrentVersion().isNewerOrEqual(BukkitVersion.v1_9) ?
                player.getInventory().getStorageContents() :
                player.getInventory().getContents());

        int freeSlots = 0;
        for (ItemStack item : contents) {
            if (item == null) freeSlots++;
        }

        return freeSlots;
    }

    /**
     * The free-slot count is taken once, and each added item uses one slot. With 2 free slots and
     * 3 items, the first two go to the inventory and the third is dropped at the player's feet.
     */
    public void giveItem(ItemStack... items) {
        int availableSlots = getInventoryAvailableSpace();

        for (ItemStack item : items) {
            if (availableSlots < 1) {
               // no espaço suficiente para fazer isso acontecer
                player.getWorld().dropItemNaturally(player.getLocation(), item);
            } else {
                availableSlots--;
                player.getInventory().addItem(item);
            }
        }
    }

    public void sendTitle(String title, String subtitle) {
        // Uses 20 for each of fade-in, stay and fade-out.
        sendTitle(title, subtitle, 20, 20, 20);
    }

    public void sendTitle(String title, String subtitle, int fadeIn, int stay, int fadeOut) {
        if (!player.isOnline()) return;

        // Both strings go through hex colour conversion before the Title is built.
        title = StringUtils.applyHex(title);
        subtitle = StringUtils.applyHex(subtitle);

        new Title(title, subtitle, fadeIn, stay, fadeOut).send(player);
    }

    public void sendActionBar(String message) {
        if (!player.isOnline()) return;
        message = StringUtils.applyHex(message);

        ActionBar.sendActionBar(player, message);
    }

    @Deprecated
    public void playSound(EnumSound sound) {
        if (player == null || !player.isOnline()) return;

        // The EnumSound is matched to an XSound by name; if no sound matches, nothing plays.
        XSound xSound = XSound.matchXSound(sound.name()).orElse(null);
        if (xSound != null) playSound(xSound);
    }

    public void playSound(XSound xSound) {
        if (player == null || !player.isOnline()) return;
        xSound.play(player);
    }

    public void sendTab(String header, String footer) {
        if (!player.isOnline()) return;

        TablistAPI.sendTab(player, header, footer);
    }

    @Override
    public void load() {
        // Alias for this, used when registering the user and firing the event inside the scheduled
        // callbacks.
        CacheUser cacheUser = this;

        // Provisional User built from live player data. The database lookup below replaces it.
        this.user = new User(
                player.getUniqueId(),
                player.getName(),
                getAddress(),
                null,
                null
        );

        this.cooldowns = new Cooldowns(this);

        // Database work runs off the calling thread. Anything touching the player afterwards is
        // sent back through runAtEntity.
        BukkitTaskScheduler.runAsync(instance, () -> {
            String ip = getAddress();
            instance.getLoggingProvider().debug("Carregando CacheUser => \"" + player.getName() + "\" - " + ip);

            PluginConfig<?> messages = instance.getMessages();
            user.address = getAddress();

            // createIfNotExists may return a different record or null; user is reassigned to its
            // result.
            user = userDatabase.createIfNotExists(user);

            if (user != null) {
                User finalUser = user;
                // Brings the stored UUID and username in line with the joining player's current
                // ones.
                AbstractDatabase.UniqueIdUpdater.updateUniqueId(finalUser.uuid, player.getUniqueId());
                AbstractDatabase.UsernameUpdater.updateUsername(finalUser.uuid, finalUser.username, player.getName());
            }

            // Failure reason: defaults to "Failed to load user". It becomes "BungeeCord Bad
            // Settings" when the user is null in bungee mode, or the returned username when the
            // user has no UUID. For example, a non-null user with a null uuid and username "X"
            // kicks with reason "X".
            String finalReason = "Failed to load user";
            if (user == null && instance.getBukkitPluginLoader().isBungeeMode()) {
                instance.getLoggingProvider().error("It was not possible to check if \"" + player.getName() + "\" exists in MySQL through BungeeCord");
                finalReason = "BungeeCord Bad Settings";
            }

            if (user != null && user.uuid == null) {
                finalReason = user.username;
            }

            String finalReason1 = finalReason;
            // Counts as failed when there is no user or the user has no UUID. The copies exist
            // because the lambda below needs effectively final values.
            boolean finalFailed = user == null || user.uuid == null;

            BukkitTaskScheduler.runAtEntity(instance, player, () -> {
                // The player may have left while the async lookup ran; in that case neither a kick
                // nor registration happens.
                if (!player.isOnline()) {
                    return;
                }

                if (finalFailed) {
                    player.kickPlayer(messages.getString("user-load-failed").replace("%reason%", finalReason1));
                    return;
                }

                // Only reached on success. The user is cached and this object is registered under
                // the player's UUID before CacheLoadEvent fires, so listeners run after
                // registration.
                userDatabase.insertToCache(user, true);

                cacheManager.getCacheUsers().put(player.getUniqueId(), cacheUser);
                instance.getLoggingProvider().debug("§aUsuário \"" + player.getName() + " carregado com sucesso!");

                Bukkit.getPluginManager().callEvent(new CacheLoadEvent(cacheUser));
            });
        });
    }

    @Override
    public void unload() {
        if (scoreboard != null) scoreboard.destroy();

        // Read before scheduling, so the async save uses the address as of unload. If it is null,
        // for example once the player is offline, the stored user.address is written instead.
        final String address = getAddress();
        BukkitTaskScheduler.runAsync(instance, new Runnable() {
            @Override
            public void run() {
                instance.getLoggingProvider().debug("Descarregando CacheUser => \"" + player.getName() + "\"");

                userDatabase.update(
                        user.uuid,
                        player.getName(),
                        address != null ? address : user.address
                );
            }
        });

        // Runs on the calling thread, without waiting for the async update above.
        if (user != null) {
            userDatabase.setUserOffline(user);
        }

        // Per-user caches are cleared before this object is removed from the cache manager's map.
        unloadCaches();
        cacheManager.getCacheUsers().invalidate(player.getUniqueId());
    }

    @Override
    public void kickPlayer(String message) {
        // Does nothing for a null or offline player; sendMessage follows the same rule.
        if (player != null && player.isOnline()) {
            player.kickPlayer(message);
        }
    }

    @Override
    public void sendMessage(String message) {
        if (player != null && player.isOnline()) {
            player.sendMessage(message);
        }
    }

    public boolean isBedrock() {
        return isBedrock(player);
    }

    /**
     * A null player is never Bedrock; otherwise the check is done by UUID.
     */
    public static boolean isBedrock(Player player) {
        return player != null && BedrockCompatibility.isBedrockPlayer(player.getUniqueId());
    }

}
