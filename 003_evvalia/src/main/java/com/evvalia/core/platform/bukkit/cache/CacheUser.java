/*
 * Per-player cache entry for Bukkit that wraps a Player and adds permission, vanish, menu,
 * scoreboard, inventory and messaging helpers. load builds a provisional User and Cooldowns, then
 * looks up the stored user on an async task. It then returns to the main thread, where it either
 * kicks the player or registers this object in the cache manager and fires CacheLoadEvent. unload
 * destroys the scoreboard, queues an async database update, marks a loaded user offline, calls
 * unloadCaches and removes the entry. The static getCache lookups go through EvvaLiaHolder's
 * CacheManager.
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
import com.evvalia.plugins.platform.bukkit.resources.BukkitVersion;
import com.evvalia.plugins.platform.bukkit.resources.EnumSound;
import com.evvalia.plugins.platform.bukkit.resources.chatty.util.textapi.Title;
import com.evvalia.plugins.platform.bukkit.resources.menu.Menu;
import com.evvalia.plugins.platform.bukkit.resources.scoreboard.api.Scoreboard;
import com.evvalia.plugins.platform.bukkit.resources.strings.StringUtils;
import com.evvalia.plugins.platform.bukkit.resources.title.TablistAPI;
import com.evvalia.plugins.platform.bukkit.resources.xseries.XSound;
import com.evvalia.plugins.platform.bukkit.resources.xseries.messages.ActionBar;

import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.metadata.MetadataValue;

public class CacheUser extends AbstractCacheUser<Player> {
    /**
     * Read once when the class loads, so EvvaLiaHolder.init must have run before CacheUser is
     * first used.
     */
    private static final BukkitLoader instance = EvvaLiaHolder.getInstance();
    private final Player player;
    /**
     * The field is public, but only sendScoreboard destroys the previous board before it replaces
     * it.
     */
    public Scoreboard scoreboard;
    /**
     * openMenu sets this field, and openMenu(null) clears it.
     */
    private Menu currentMenu;

    public CacheUser(Player player) {
        super(player);
        this.player = player;
    }

    public static CacheUser getCache(Player player) {
        return EvvaLiaHolder.getCacheManager().getCache(player);
    }

    /**
     * T is chosen by the caller's assignment; nothing in this signature ties it to clazz.
     */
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
        // Operators and holders of the wildcard "*" permission both count as admins.
        return player.isOp() || player.hasPermission("*");
    }

    @Override
    public boolean hasPermission(String permission) {
        // A null or empty permission means there is no requirement, so the check passes; admins
        // pass every check.
        return permission == null || permission.isEmpty() || hasAdminPermission() || player.hasPermission(permission);
    }

    @Override
    public boolean isOnline() {
        return player != null && player.isOnline();
    }

    @Override
    public boolean isVanish() {
        // The player is vanished if either the "vanished" or the "vanish" metadata key has at
        // least one value that reads as true.
        return player.hasMetadata("vanished") && player.getMetadata("vanished").stream().anyMatch(MetadataValue::asBoolean) ||
                player.hasMetadata("vanish") && player.getMetadata("vanish").stream().anyMatch(MetadataValue::asBoolean);
    }

    @Override
    public String getAddress() {
        // Returns the textual IP only while the player is online and the socket address is known;
        // otherwise it returns null.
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

    public void openMenu(Menu menu) {
        // A null menu closes the open inventory and forgets the current menu without opening
        // anything.
        if (menu == null) {
            currentMenu = null;
            player.closeInventory();
            return;
        }

        // The menu is bound to the player and onExecute runs before openInventory, so it can fill
        // its inventory for this player before it is shown; currentMenu is set only after that.
        player.closeInventory();
        menu.setPlayer(player);
        menu.onExecute();
        player.openInventory(menu.getInventory());
        currentMenu = menu;
    }

    public void sendScoreboard(Scoreboard scoreboard) {
        // Only the old board is destroyed; the new one is just stored.
        if (this.scoreboard != null) this.scoreboard.destroy();

        this.scoreboard = scoreboard;
    }

    public int getInventoryAvailableSpace() {
        int freeSlots = 0;
        // From 1.9 on, only storage slots are scanned, so armour and offhand slots are not
        // counted. Each null slot adds one, so 36 storage slots with 30 filled gives 6.
        for (final ItemStack item : BukkitVersion.getCurrentVersion().isNewerOrEqual(BukkitVersion.v1_9)
                ? player.getInventory().getStorageContents() : player.getInventory().getContents())
            if (item == null) freeSlots++;
        return freeSlots;
    }

    public void giveItem(ItemStack... items) {
        // Each item uses up one empty slot, whatever its stacking. With 2 free slots and 3 items,
        // the first two go through addItem and the third is dropped at the player's location.
        int availableSlots = getInventoryAvailableSpace();
        for (final ItemStack item : items)
            if (availableSlots >= 1) {
                availableSlots--;
                player.getInventory().addItem(item);
            } else player.getWorld().dropItemNaturally(player.getLocation(), item);
    }

    public void sendTitle(String title, String subtitle) {
        // Uses 20 for the fade-in, the stay and the fade-out.
        sendTitle(title, subtitle, 20, 20, 20);
    }

    public void sendTitle(String title, String subtitle, int fadeIn, int stay, int fadeOut) {
        if (!player.isOnline()) return;

        title = StringUtils.applyHex(title);
        subtitle = StringUtils.applyHex(subtitle);

        new Title(title, subtitle, fadeIn, stay, fadeOut)
                .send(player);
    }

    public void sendActionBar(String message) {
        if (!player.isOnline()) return;
        message = StringUtils.applyHex(message);

        ActionBar.sendActionBar(player, message);
    }

    @Deprecated
    public void playSound(EnumSound sound) {
        if (player == null || !player.isOnline()) return;

        // Maps the EnumSound to an XSound by constant name; if no XSound matches, nothing plays.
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
        CacheUser cacheUser = this;
        // user and cooldowns are set synchronously before the async lookup, so they are non-null
        // as soon as load returns.
        user = new User(player.getUniqueId(), player.getName(), getAddress(), null, null);
        cooldowns = new Cooldowns(this);

        // The database work runs off the main thread; anything that touches the player or fires
        // events goes back through runTask.
        Bukkit.getScheduler().runTaskAsynchronously(instance, () -> {
            String address = getAddress();
            instance.getLoggingProvider().debug("Carregando CacheUser => \"" + player.getName() + "\" - " + address);

            PluginConfig<?> messages = instance.getMessages();

            user.address = getAddress();

            // createIfNotExists replaces the provisional user. A null result, or a record with a
            // null uuid, is treated as a failed load.
            user = userDatabase.createIfNotExists(user);

            if (user != null)
                AbstractDatabase.UniqueIdUpdater.updateUniqueId(user.uuid, player.getUniqueId());

            String reason = "Failed to load user";

            if (user == null && instance.getBukkitPluginLoader().isBungeeMode()) {
                instance.getLoggingProvider().error("It was not possible to check if \"" + player.getName() + "\" exists in MySQL through BungeeCord");
                reason = "BungeeCord Bad Settings";
            }
            // A record without a uuid carries the failure reason in its username, and that text
            // goes into the kick message.
            if (user != null && user.uuid == null) reason = user.username;

            String finalReason = reason;
            // The result is computed on the async thread, so the sync task decides from a fixed
            // snapshot.
            boolean userNull = user == null || user.uuid == null;

            // Sync - Thread
            Bukkit.getScheduler().runTask(instance, () -> {
                // If the player left during the lookup, nothing is cached and no event fires.
                if (!player.isOnline()) return;

                if (userNull) {
                    // %reason% in user-load-failed is replaced, for example with "BungeeCord Bad
                    // Settings" when bungee mode is on and the lookup returned null.
                    player.kickPlayer(messages.getString("user-load-failed").replace("%reason%", finalReason));
                    return;
                }

                userDatabase.insertToCache(user, true);

                // Registration comes before callEvent, so CacheLoadEvent listeners can already
                // find this user through getCache.
                cacheManager.getCacheUsers().put(player.getUniqueId(), cacheUser);
                Bukkit.getPluginManager().callEvent(new CacheLoadEvent(cacheUser));
            });
        });
    }

    @Override
    public void unload() {
        if (scoreboard != null) this.scoreboard.destroy();

        final String address = player.getAddress() != null ? player.getAddress().getAddress().getHostAddress() : null;
        // The database update is only queued here; the offline marking, unloadCaches and
        // invalidation below run at once on the calling thread and do not wait for the write.
        Bukkit.getScheduler().runTaskAsynchronously(instance, new Runnable() {
            @Override
            public void run() {
                instance.getLoggingProvider().debug("Descarregando CacheUser => \"" + player.getName() + "\"");
                // Nothing is written if load never produced a user.
                if (user == null) return;
                // Runs after quitting; the address is read beforehand, falling back to the loaded one.
                userDatabase.update(user.uuid, player.getName(), address != null ? address : user.address);
            }
        });

        if (user != null) userDatabase.setUserOffline(user);

        unloadCaches();

        // Removes the entry that the sync task in load put into the cache map.
        cacheManager.getCacheUsers().invalidate(player.getUniqueId());
    }

    @Override
    public void kickPlayer(String message) {
        // kickPlayer and sendMessage do nothing for a null or offline player.
        if (player == null || !player.isOnline()) return;
        player.kickPlayer(message);
    }

    @Override
    public void sendMessage(String message) {
        if (player == null || !player.isOnline()) return;
        player.sendMessage(message);
    }


}
