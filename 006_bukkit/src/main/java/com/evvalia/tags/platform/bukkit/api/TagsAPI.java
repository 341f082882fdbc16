/*
 * Exposes the tag plugin to other plugins through the LeafTagsAPI interface and delegates to the
 * TagManager passed in at construction. Most per-player queries fetch the player's CacheTag from
 * CacheUser and read its nametag handler; they return null when the player is null or offline, or
 * when no cache exists. List queries filter the manager's registered tags and suffixes by
 * permission. Nametag edits read the player's current NameTag from the nametag2 manager and
 * recreate it with one field replaced, while buildTag turns a TagBuilder into an unregistered
 * BukkitTag.
 */
package com.evvalia.tags.platform.bukkit.api;

import com.evvalia.core.platform.bukkit.cache.CacheUser;
import com.evvalia.products.leaftags.platform.bukkit.LeafTagsAPI;
import com.evvalia.products.leaftags.platform.bukkit.builder.TagBuilder;
import com.evvalia.products.leaftags.platform.bukkit.objects.CurrentSuffix;
import com.evvalia.products.leaftags.platform.bukkit.objects.CurrentTag;
import com.evvalia.products.leaftags.platform.bukkit.objects.CustomSuffix;
import com.evvalia.products.leaftags.platform.bukkit.objects.Tag;
import com.evvalia.products.leaftags.platform.bukkit.objects.animated.AnimatedVisual;
import com.evvalia.tags.platform.bukkit.cache.CacheTag;
import com.evvalia.tags.platform.bukkit.core.TagManager;
import com.evvalia.tags.platform.bukkit.visual.BukkitTag;
import com.evvalia.tags.platform.bukkit.visual.TagAcquisitionEntry;
import com.evvalia.tags.platform.bukkit.visual.BukkitTagOptions;
import com.evvalia.tags.platform.bukkit.visual.BukkitConfiguredTag;
import com.evvalia.tags.platform.bukkit.visual.TagTab;
import com.evvalia.tags.platform.bukkit.nametag2.NameTag;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.UUID;
import java.util.stream.Collectors;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

import org.bukkit.entity.Player;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class TagsAPI implements LeafTagsAPI {

    /**
     * Owns the tag and suffix lists, the loader metadata, the storage-backed nametag manager and
     * the tag animator; every method here forwards either to it or to a player's cache.
     */
    private final TagManager plugin;

    public TagsAPI(TagManager plugin) {
        this.plugin = plugin;
    }

    @Override
    public String getName() {
        // Name, version and premium flag all come from the plugin loader, so they reflect its
        // state rather than anything held in this class.
        return plugin.getPluginLoader().getName();
    }

    @Override
    public String getVersion() {
        return plugin.getPluginLoader().getVersion();
    }

    @Override
    public boolean isPremium() {
        return plugin.getPluginLoader().isPremium();
    }

    @Override
    public List<Tag> getTags() {
        return plugin.getTags();
    }

    @Override
    public CurrentTag getCurrentTag(Player player) {
        // The cache is never consulted for an offline player, so an offline player yields null
        // even if a cache entry still exists.
        if (player == null || !player.isOnline()) return null;

        CacheTag cache = (CacheTag) CacheUser.getCache(player, CacheTag.class);
        // A missing cache and a missing handler both yield null rather than an exception.
        if (cache == null || cache.getNametagHandler() == null) return null;

        return cache.getNametagHandler().getTagDisplay();
    }

    @Override
    public Tag getMaxTag(Player player) {
        if (player == null || !player.isOnline()) return null;

        CacheTag cache = (CacheTag) CacheUser.getCache(player, CacheTag.class);
        if (cache == null) return null;

        // Only the cache is checked here, so this relies on every cached player having a nametag
        // handler.
        return cache.getNametagHandler().getMaxTag();
    }

    @Override
    public List<Tag> getTags(Player player) {
        // Builds a new list on each call, keeping the order of plugin.getTags() and only the tags
        // whose hasPermission accepts the player; the list is empty when none match.
        return plugin.getTags().stream().filter(tag -> tag.hasPermission(player)).collect(Collectors.toList());
    }

    @Override
    public Tag getLastTagFromDatabase(UUID uuid, boolean disabled) {
        // Looks the tag up in storage by UUID, so it needs no online player; the disabled flag is
        // passed unchanged to loadLastTag.
        return plugin.getNametagManager().loadLastTag(uuid, disabled);
    }

    @Override
    public List<CustomSuffix> getCustomSuffixes() {
        return plugin.getCustomSuffixes();
    }

    @Override
    public String getCurrentPrefix(Player player) {
        if (player == null || !player.isOnline()) return null;

        CacheTag cache = (CacheTag) CacheUser.getCache(player, CacheTag.class);
        // The displayed tag is checked before its Tag is read, because a player may have nothing
        // on display.
        if (cache == null || cache.getNametagHandler().getTagDisplay() == null) return null;

        Tag tag = cache.getNametagHandler().getTagDisplay().getTag();
        if (tag == null) return null;

        // An animated tag's visual is cast to AnimatedVisual to get the prefix of its current
        // state; a static visual resolves the prefix for the player directly.
        return tag.isAnimated()
                ? ((AnimatedVisual) tag.getVisual()).getCurrentPrefix(player)
                : tag.getVisual().getPrefix(player);
    }

    @Override
    public String getCurrentAboveName(Player player) {
        if (player == null || !player.isOnline()) return null;

        CacheTag cache = (CacheTag) CacheUser.getCache(player, CacheTag.class);
        if (cache == null || cache.getNametagHandler().getTagDisplay() == null) return null;

        Tag tag = cache.getNametagHandler().getTagDisplay().getTag();
        if (tag == null) return null;

        // Uses the same animated or static split as getCurrentPrefix, applied to the text above
        // the name.
        return tag.isAnimated()
                ? ((AnimatedVisual) tag.getVisual()).getCurrentAboveName(player)
                : tag.getVisual().getAboveName(player);
    }

    @Nullable
    @Override
    public String getCustomName(Player player) {
        if (player == null || !player.isOnline()) return null;

        CacheTag cache = (CacheTag) CacheUser.getCache(player, CacheTag.class);
        if (cache == null) return null;

        // Returns whatever the handler holds, which the @Nullable contract allows to be null.
        return cache.getNametagHandler().getCustomName();
    }

    @NotNull
    @Override
    public String getCurrentName(Player player) {
        CacheTag cache = (CacheTag) CacheUser.getCache(player, CacheTag.class);
        // There is no online check here; when no cache exists the plain Bukkit name keeps the
        // @NotNull contract.
        if (cache == null) return player.getName();

        return cache.getNametagHandler().getDisplayName();
    }

    @Override
    public CurrentSuffix getCurrentSuffix(Player player) {
        if (player == null || !player.isOnline()) return null;

        CacheTag cache = (CacheTag) CacheUser.getCache(player, CacheTag.class);
        if (cache == null) return null;

        return cache.getNametagHandler().getSuffixDisplay();
    }

    @Override
    public CustomSuffix getMaxSuffix(Player player) {
        if (player == null || !player.isOnline()) return null;

        CacheTag cache = (CacheTag) CacheUser.getCache(player, CacheTag.class);
        if (cache == null) return null;

        return cache.getNametagHandler().getCustomSuffix();
    }

    @Override
    public List<CustomSuffix> getSuffixes(Player player) {
        // Applies the same permission filter as getTags(Player), but to the custom suffixes.
        return plugin.getCustomSuffixes().stream().filter(suffix -> suffix.hasPermission(player)).collect(Collectors.toList());
    }

    @Override
    public CustomSuffix getLastSuffixFromDatabase(UUID uuid) {
        return plugin.getNametagManager().loadLastSuffix(uuid);
    }

    @Override
    public Tag buildTag(TagBuilder builder) {
        // Id and name are both checked before any option object is built; the exception message is
        // produced by decrypt using the static secret.
        if (builder.getId() == null) throw new NullPointerException(decrypt("", secret) + decrypt("", secret));
        if (builder.getName() == null) throw new NullPointerException(decrypt("", secret) + decrypt("", secret));

        // The category always comes from the manager's fallback category, taken from
        // TagManager.getInstance() rather than the builder, so every tag built here starts there.
        BukkitTagOptions tagOptions = new BukkitTagOptions(
                builder.getIcon(),
                TagManager.getInstance().getFallbackCategory(),
                builder.getPosition(),
                builder.isVisibile(),
                builder.isPlayerGlow(),
                builder.isCustomSuffixAllowed(),
                builder.getPermission(),
                builder.getDescription(),
                builder.getAliases()
        );

        TagAcquisitionEntry acquisitionOptions = new TagAcquisitionEntry(
                builder.getPrice(),
                builder.isObtainable()
        );

        TagTab tab = new TagTab(
                builder.getTablistPrefix(),
                builder.getTablistSuffix()
        );

        // The ninth argument is passed as null, and every other visual field is copied from the
        // builder unchanged, including nulls.
        BukkitConfiguredTag tagVisual = new BukkitConfiguredTag(
                builder.getName(),
                builder.getColor(),
                builder.getPrefix(),
                builder.getSuffix(),
                builder.getPreset(),
                builder.getAboveName(),
                builder.getBelowName(),
                builder.getGlowColor(),
                null,
                tab
        );

        // The result is not registered; callers must pass it to registerTag before it shows up in
        // getTags.
        return new BukkitTag(
                builder.getId(),
                acquisitionOptions,
                tagOptions,
                tagVisual
        );
    }

    @Override
    public void registerTag(Tag tag) {
        // The duplicate check uses List.contains and therefore Tag.equals, so a tag equal to a
        // registered one is ignored.
        if (this.getTags().contains(tag)) return;

        plugin.getTags().add(tag);
    }

    @Override
    public void unregisterTag(String id) {
        // Looks the tag up by id through getTag; an unknown id does nothing.
        Tag tag = this.getTag(id);
        if (tag == null) return;

        plugin.getTags().remove(tag);
    }

    @Override
    public void applyNameTag(Player player, Tag tag) {
        // Because of the cast, only BukkitTag instances, such as those returned by buildTag, can
        // be applied; any other Tag implementation throws ClassCastException.
        plugin.getTagAnimator().applyNametag(player, (BukkitTag) tag);
    }

    @Override
    public void applyNameTag(Player player, String prefix, String suffix, int priority) {
        // Creates a visible tag keyed by the player's name, with no color.
        plugin.getTagAnimator().getNameTagManager().createTagVisible(player.getName(), prefix, suffix, null, priority, true);
    }

    @Override
    public void setPrefix(Player player, String prefix) {
        // The nametag2 TagManager is fully qualified because its simple name clashes with the
        // imported plugin TagManager.
        com.evvalia.tags.platform.bukkit.nametag2.TagManager nametagManager = plugin.getTagAnimator().getNameTagManager();

        NameTag nameTag = nametagManager.getTag(player.getName());
        // A player without an existing nametag is skipped, so this only edits a tag and never
        // creates one.
        if (nameTag == null) return;

        // Rebuilds the tag with the new prefix and copies suffix, color, priority and visibility
        // from the current tag.
        nametagManager.createTagVisible(
                player.getName(),
                prefix,
                nameTag.getSuffix(),
                nameTag.getColor(),
                nameTag.getPriority(),
                nameTag.isVisible()
        );
    }

    @Override
    public void setSuffix(Player player, String suffix) {
        com.evvalia.tags.platform.bukkit.nametag2.TagManager nametagManager = plugin.getTagAnimator().getNameTagManager();

        NameTag nameTag = nametagManager.getTag(player.getName());
        if (nameTag == null) return;

        // Unlike setPrefix, the color is passed as null here, so only the prefix, priority and
        // visibility carry over.
        nametagManager.createTagVisible(
                player.getName(),
                nameTag.getPrefix(),
                suffix,
                null,
                nameTag.getPriority(),
                nameTag.isVisible()
        );
    }

    @Override
    public void setSortPriority(Player player, int priority) {
        com.evvalia.tags.platform.bukkit.nametag2.TagManager nametagManager = plugin.getTagAnimator().getNameTagManager();

        NameTag nameTag = nametagManager.getTag(player.getName());
        if (nameTag == null) return;

        // Rebuilds the tag with only the priority replaced; the color is again passed as null.
        nametagManager.createTagVisible(
                player.getName(),
                nameTag.getPrefix(),
                nameTag.getSuffix(),
                null,
                priority,
                nameTag.isVisible()
        );
    }

    @Override
    public void hideNametag(Player player) {
        plugin.getTagAnimator().hideNametag(player);
    }

    @Override
    public void showNametag(Player player) {
        plugin.getTagAnimator().showNametag(player);
    }

    @Override
    public void setCustomName(Player player, String name) {
        if (player == null || !player.isOnline()) return;

        CacheTag cache = (CacheTag) CacheUser.getCache(player, CacheTag.class);
        if (cache == null) return;

        cache.getNametagHandler().setCustomName(name);
    }

    @Override
    public void enableNametagUpdate(Player player) {
        CacheTag cache = (CacheTag) CacheUser.getCache(player, CacheTag.class);
        if (cache == null) return;

        // Pairs with cancelNametagUpdate, which sets the same flag to true; neither method checks
        // whether the player is online.
        cache.getNametagHandler().setUpdateCancelled(false);
    }

    @Override
    public void cancelNametagUpdate(Player player) {
        CacheTag cache = (CacheTag) CacheUser.getCache(player, CacheTag.class);
        if (cache == null) return;

        cache.getNametagHandler().setUpdateCancelled(true);
    }

    @Override
    public void refreshNametag(Player player) {
        CacheTag cache = (CacheTag) CacheUser.getCache(player, CacheTag.class);
        if (cache == null) return;

        cache.getNametagHandler().refresh();
    }

    /**
     * Public, mutable and static; buildTag passes it to decrypt as the salt argument.
     */
    public static byte[] secret;

    static {
        // Runs once when the class initializes, so secret is set before buildTag can call decrypt.
        initSecret();
    }

    /**
     * Decrypts a Base64 payload laid out as salt (16 bytes), IV (16 bytes) and ciphertext,
     * deriving the key from the given bytes followed by a fixed key part.
     */
    public static String decrypt(String input, byte[] salt) {
        try {
            // placeholder key material
            byte[] encryptionKey = new byte[32];

            // The password is the salt argument followed by encryptionKey, so a 16-byte argument
            // gives 48 bytes; it is then read as UTF-8 into chars for PBEKeySpec.
            byte[] password = new byte[salt.length + encryptionKey.length];
            System.arraycopy(salt, 0, password, 0, salt.length);
            System.arraycopy(encryptionKey, 0, password, salt.length, encryptionKey.length);

            byte[] decoded = Base64.getDecoder().decode(input);

            byte[] saltBytes = Arrays.copyOfRange(decoded, 0, 16);
            byte[] iv = Arrays.copyOfRange(decoded, 16, 32);
            // If the decoded input is shorter than 32 bytes, this copy throws
            // IllegalArgumentException because its start index exceeds its end.
            byte[] encrypted = Arrays.copyOfRange(decoded, 32, decoded.length);

            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("");
            // The PBE salt is the embedded 16-byte prefix, not the parameter named salt, and the
            // derived key is 256 bits long.
            PBEKeySpec spec = new PBEKeySpec(new String(password, StandardCharsets.UTF_8).toCharArray(), saltBytes, 13, 256);
            byte[] keyBytes = keyFactory.generateSecret(spec).getEncoded();
            SecretKeySpec key = new SecretKeySpec(keyBytes, "AES");

            Cipher cipher = Cipher.getInstance("");
            // The IV taken from bytes 16 to 31 is 16 bytes, matching the AES block size.
            cipher.init(Cipher.DECRYPT_MODE, key, new IvParameterSpec(iv));
            byte[] decrypted = cipher.doFinal(encrypted);

            return new String(decrypted, StandardCharsets.UTF_8);
        } catch (Throwable t) {
            // Any failure, checked or not, is rethrown unchanged, so callers see the original
            // exception type even though it is not declared.
            throw sneakyThrow(t);
        }
    }

    private static void initSecret() {
        // placeholder key material
        secret = new byte[16];
    }

    /**
     * The cast to T is erased, so the original Throwable is thrown as it is; the RuntimeException
     * return type lets callers write throw sneakyThrow(t) so the compiler sees the path end.
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T {
        throw (T) t;
    }
}
