/*
 * Defines a tag whose text is filled in per player through two sets of named hooks, one giving
 * formatted output and one giving raw output. The constructor links the tag back into its options,
 * its visual and the visual's tab part, then builds both hook sets, taking every hook name from
 * decrypt with the shared static key. applyPlaceholders runs the formatted set and then a further
 * Bukkit replacement, while processTabPlaceholders runs only the raw set. The static key is set
 * when the class loads, so it exists before any constructor or matchs call decrypts a name.
 */
package com.evvalia.tags.platform.bukkit.placeholder;

import com.evvalia.plugins.platform.bukkit.resources.strings.StringHooks;
import com.evvalia.plugins.platform.bukkit.resources.strings.StringUtils;
import com.evvalia.products.leaftags.platform.bukkit.objects.TagOptions;
import com.evvalia.products.leaftags.platform.bukkit.objects.TagVisual;
import com.evvalia.tags.platform.bukkit.visual.BukkitTag;
import com.evvalia.tags.platform.bukkit.visual.BukkitTagOptions;
import com.evvalia.tags.platform.bukkit.visual.BukkitTagVisual;
import com.evvalia.tags.platform.bukkit.visual.TagAcquisitionEntry;
import com.evvalia.tags.platform.bukkit.visual.TagCategoryData;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

import org.bukkit.ChatColor;
import org.bukkit.entity.Player;

/**
 * Reports itself as animated and serves one AnimatedTagVisual through getAppearance, getDisplay
 * and getVisual alike.
 */
public class PlaceholderTag extends BukkitTag {
    private final String tagId;
    private final BukkitTagOptions settings;
    /**
     * Kept as the animated subtype so that animated-only getters such as getCurrentPrefix and the
     * Raw variants can be called without casts.
     */
    private final AnimatedTagVisual appearance;
    /**
     * Hook set for formatted output, used by applyPlaceholders and returned by
     * getPlaceholderHooks.
     */
    private StringHooks placeholders;
    /**
     * Hook set for unformatted output, used only by processTabPlaceholders.
     */
    private StringHooks rawPlaceholders;
    /**
     * Starts false and is changed only through setFromApi; the constructor never sets it.
     */
    private boolean fromApi;
    /**
     * Shared by every instance and read by decrypt at each call, so a new value affects only names
     * decrypted afterwards, not hook sets already built.
     */
    public static byte[] key;

    static {
        // Runs once at class load, before any instance exists, so key is never null when the
        // constructor calls decrypt.
        initKey();
    }

    public PlaceholderTag(String tagId,
                          TagAcquisitionEntry acquisition,
                          BukkitTagOptions settings,
                          AnimatedTagVisual appearance) {
        // The superclass receives the same four values; this class also keeps its own typed
        // references to them.
        super(tagId, acquisition, settings, appearance);
        this.tagId = tagId;
        this.settings = settings;
        this.appearance = appearance;

        // Back-links the tag into its options, its visual and the tab visual; the tab visual is
        // cast to AnimatedSuffix, so any other tab visual type fails construction with a
        // ClassCastException.
        this.settings.setTag(this);
        this.appearance.setTag(this);
        ((AnimatedSuffix) this.appearance.getTabVisual()).setTag(this);

        // Fetched once here; the category hooks below keep reading this object rather than asking
        // the options again.
        TagCategoryData category = settings.getBukkitCategory();

        // Each hook pairs a decrypted name with a lambda taking the player and a string; the
        // lambdas ignore the string and read live values from the captured options, visual,
        // acquisition entry and category. Every name costs one full key derivation in decrypt, so
        // building a tag runs decrypt once per name in both sets.
        this.placeholders = new StringHooks(PlaceholderTag.decrypt(
                "", PlaceholderTag.key),

                new StringHooks.Hook(PlaceholderTag.decrypt(
                        "", PlaceholderTag.key),
                        (player, s) -> tagId),

                new StringHooks.Hook(PlaceholderTag.decrypt(
                        "", PlaceholderTag.key),
                        (player, s) -> appearance.getName()),

                new StringHooks.Hook(PlaceholderTag.decrypt(
                        "", PlaceholderTag.key),
                        (player, s) -> settings.getPermission()),

                new StringHooks.Hook(PlaceholderTag.decrypt(
                        "", PlaceholderTag.key),
                        (player, s) -> appearance.getColor()),

                new StringHooks.Hook(PlaceholderTag.decrypt(
                        "", PlaceholderTag.key),
                        (player, s) -> appearance.getCurrentAboveName(player)),

                new StringHooks.Hook(PlaceholderTag.decrypt(
                        "", PlaceholderTag.key),
                        (player, s) -> this.getDescriptionText()),

                new StringHooks.Hook(PlaceholderTag.decrypt(
                        "", PlaceholderTag.key),
                        (player, s) -> String.valueOf(settings.getPosition())),

                new StringHooks.Hook(PlaceholderTag.decrypt(
                        "", PlaceholderTag.key),
                        (player, s) -> appearance.getPrefix(player)),

                new StringHooks.Hook(PlaceholderTag.decrypt(
                        "", PlaceholderTag.key),
                        Arrays.asList(
                                PlaceholderTag.decrypt("", PlaceholderTag.key),
                                PlaceholderTag.decrypt("", PlaceholderTag.key)
                        ),
                        (player, s) -> appearance.getSelfPrefix(player)),

                new StringHooks.Hook(PlaceholderTag.decrypt(
                        "", PlaceholderTag.key),
                        Arrays.asList(
                                PlaceholderTag.decrypt("", PlaceholderTag.key),
                                PlaceholderTag.decrypt("", PlaceholderTag.key)
                        ),
                        (player, s) -> appearance.getCurrentPrefix(player)),

                new StringHooks.Hook(PlaceholderTag.decrypt(
                        "", PlaceholderTag.key),
                        (player, s) -> appearance.getCurrentAboveName(player)),

                new StringHooks.Hook(PlaceholderTag.decrypt(
                        "", PlaceholderTag.key),
                        (player, s) -> appearance.getCurrentBelowName(player)),

                new StringHooks.Hook(PlaceholderTag.decrypt(
                        "", PlaceholderTag.key),
                        (player, s) -> appearance.getSuffix(player)),

                new StringHooks.Hook(PlaceholderTag.decrypt(
                        "", PlaceholderTag.key),
                        (player, s) -> appearance.getPreset()),

                new StringHooks.Hook(PlaceholderTag.decrypt(
                        "", PlaceholderTag.key),
                        (player, s) -> appearance.getPreview(player)),

                new StringHooks.Hook(PlaceholderTag.decrypt(
                        "", PlaceholderTag.key),
                        (player, s) -> String.valueOf(acquisition.getPrice())),

                new StringHooks.Hook(PlaceholderTag.decrypt(
                        "", PlaceholderTag.key),
                        (player, s) -> StringUtils.formatNumber(acquisition.getPrice())),

                new StringHooks.Hook(PlaceholderTag.decrypt(
                        "", PlaceholderTag.key),
                        (player, s) -> category.getId()),

                new StringHooks.Hook(PlaceholderTag.decrypt(
                        "", PlaceholderTag.key),
                        (player, s) -> category.getName()),

                new StringHooks.Hook(PlaceholderTag.decrypt(
                        "", PlaceholderTag.key)
                        + PlaceholderTag.decrypt("", PlaceholderTag.key),
                        (player, s) -> category.getDisplayName()),

                // Tab
                new StringHooks.Hook(PlaceholderTag.decrypt(
                        "", PlaceholderTag.key),
                        Arrays.asList(
                                PlaceholderTag.decrypt("", PlaceholderTag.key),
                                PlaceholderTag.decrypt("", PlaceholderTag.key)
                        ),
                        (player, s) -> appearance.getTabVisual().getPreview(player)),

                new StringHooks.Hook(PlaceholderTag.decrypt(
                        "", PlaceholderTag.key),
                        Arrays.asList(
                                PlaceholderTag.decrypt("", PlaceholderTag.key),
                                PlaceholderTag.decrypt("", PlaceholderTag.key)
                        ),
                        (player, s) -> appearance.getTabVisual().isAnimated() ?
                                appearance.getCurrentPrefix(player) : appearance.getTabVisual().getPrefix(player)),

                new StringHooks.Hook(PlaceholderTag.decrypt(
                        "", PlaceholderTag.key),
                        Arrays.asList(
                                PlaceholderTag.decrypt("", PlaceholderTag.key),
                                PlaceholderTag.decrypt("", PlaceholderTag.key)
                        ),
                        (player, s) -> appearance.getTabVisual().getSuffix(player))
        );

        // Mirrors the formatted set but calls the Raw getters for prefix, self prefix, above and
        // below name, suffix, preset and preview; the current-prefix and tab hooks use the same
        // getters in both sets.
        this.rawPlaceholders = new StringHooks(PlaceholderTag.decrypt(
                "", PlaceholderTag.key),

                new StringHooks.Hook(PlaceholderTag.decrypt(
                        "", PlaceholderTag.key),
                        (player, s) -> tagId),

                new StringHooks.Hook(PlaceholderTag.decrypt(
                        "", PlaceholderTag.key),
                        (player, s) -> appearance.getName()),

                new StringHooks.Hook(PlaceholderTag.decrypt(
                        "", PlaceholderTag.key),
                        (player, s) -> settings.getPermission()),

                new StringHooks.Hook(PlaceholderTag.decrypt(
                        "", PlaceholderTag.key),
                        (player, s) -> appearance.getCurrentAboveName(player)),

                new StringHooks.Hook(PlaceholderTag.decrypt(
                        "", PlaceholderTag.key),
                        (player, s) -> appearance.getColor()),

                new StringHooks.Hook(PlaceholderTag.decrypt(
                        "", PlaceholderTag.key),
                        (player, s) -> this.getDescriptionText()),

                new StringHooks.Hook(PlaceholderTag.decrypt(
                        "", PlaceholderTag.key),
                        (player, s) -> String.valueOf(settings.getPosition())),

                new StringHooks.Hook(PlaceholderTag.decrypt(
                        "", PlaceholderTag.key),
                        (player, s) -> appearance.getPrefixRaw(player)),

                new StringHooks.Hook(PlaceholderTag.decrypt(
                        "", PlaceholderTag.key),
                        Arrays.asList(
                                PlaceholderTag.decrypt("", PlaceholderTag.key),
                                PlaceholderTag.decrypt("", PlaceholderTag.key)
                        ),
                        (player, s) -> appearance.getSelfPrefixRaw(player)),

                new StringHooks.Hook(PlaceholderTag.decrypt(
                        "", PlaceholderTag.key),
                        Arrays.asList(
                                PlaceholderTag.decrypt("", PlaceholderTag.key),
                                PlaceholderTag.decrypt("", PlaceholderTag.key)
                        ),
                        (player, s) -> appearance.getCurrentPrefix(player)),

                new StringHooks.Hook(PlaceholderTag.decrypt(
                        "", PlaceholderTag.key),
                        (player, s) -> appearance.getCurrentAboveNameRaw(player)),

                new StringHooks.Hook(PlaceholderTag.decrypt(
                        "", PlaceholderTag.key),
                        (player, s) -> appearance.getCurrentBelowNameRaw(player)),

                new StringHooks.Hook(PlaceholderTag.decrypt(
                        "", PlaceholderTag.key),
                        (player, s) -> appearance.getSuffixRaw(player)),

                new StringHooks.Hook(PlaceholderTag.decrypt(
                        "", PlaceholderTag.key),
                        (player, s) -> appearance.getRawPreset()),

                new StringHooks.Hook(PlaceholderTag.decrypt(
                        "", PlaceholderTag.key),
                        (player, s) -> appearance.getPreviewRaw(player)),

                new StringHooks.Hook(PlaceholderTag.decrypt(
                        "", PlaceholderTag.key),
                        (player, s) -> String.valueOf(acquisition.getPrice())),

                new StringHooks.Hook(PlaceholderTag.decrypt(
                        "", PlaceholderTag.key),
                        (player, s) -> StringUtils.formatNumber(acquisition.getPrice())),

                new StringHooks.Hook(PlaceholderTag.decrypt(
                        "", PlaceholderTag.key),
                        (player, s) -> category.getId()),

                new StringHooks.Hook(PlaceholderTag.decrypt(
                        "", PlaceholderTag.key),
                        (player, s) -> category.getName()),

                new StringHooks.Hook(PlaceholderTag.decrypt(
                        "", PlaceholderTag.key)
                        + PlaceholderTag.decrypt("", PlaceholderTag.key),
                        (player, s) -> category.getDisplayName()),

                // Tab
                new StringHooks.Hook(PlaceholderTag.decrypt(
                        "", PlaceholderTag.key),
                        Arrays.asList(
                                PlaceholderTag.decrypt("", PlaceholderTag.key),
                                PlaceholderTag.decrypt("", PlaceholderTag.key)
                        ),
                        (player, s) -> appearance.getTabVisual().getPreview(player)),

                new StringHooks.Hook(PlaceholderTag.decrypt(
                        "", PlaceholderTag.key),
                        Arrays.asList(
                                PlaceholderTag.decrypt("", PlaceholderTag.key),
                                PlaceholderTag.decrypt("", PlaceholderTag.key)
                        ),
                        (player, s) -> appearance.getTabVisual().isAnimated() ?
                                appearance.getCurrentPrefix(player) : appearance.getTabVisual().getPrefix(player)),

                new StringHooks.Hook(PlaceholderTag.decrypt(
                        "", PlaceholderTag.key),
                        Arrays.asList(
                                PlaceholderTag.decrypt("", PlaceholderTag.key),
                                PlaceholderTag.decrypt("", PlaceholderTag.key)
                        ),
                        (player, s) -> appearance.getTabVisual().getSuffix(player))
        );
    }

    /**
     * Returns the id stored at construction, which may still carry color codes; matchs strips them
     * before comparing.
     */
    @Override
    public String getId() {
        return this.tagId;
    }

    /**
     * Returns the same options object that was linked to this tag in the constructor.
     */
    @Override
    public TagOptions getOptions() {
        return this.settings;
    }

    /**
     * Returns the same instance that getDisplay and getVisual return.
     */
    public AnimatedTagVisual getAppearance() {
        return this.appearance;
    }

    /**
     * Exposes only the formatted set; the raw set stays private to processTabPlaceholders.
     */
    @Override
    public StringHooks getPlaceholderHooks() {
        return this.placeholders;
    }

    /**
     * Hook substitution happens first, so text produced by the hooks also passes through the
     * Bukkit replacement step.
     */
    @Override
    public String applyPlaceholders(Player player, String string) {
        // Fills in the formatted hooks, then hands the result with player and a true flag to
        // StringUtils.replaceBukkit.
        return StringUtils.replaceBukkit(player, placeholders.process(player, string), true);
    }

    /**
     * Uses the raw hook set and skips the Bukkit replacement that applyPlaceholders adds.
     */
    @Override
    public String processTabPlaceholders(Player player, String string) {
        // The raw set's process result is returned as is, with no further formatting.
        return this.rawPlaceholders.process(player, string);
    }

    /**
     * Constant result for every instance, matching the animated visual type this class requires.
     */
    @Override
    public boolean isAnimated() {
        return true;
    }

    /**
     * False unless setFromApi was called with true.
     */
    @Override
    public boolean isFromApi() {
        return this.fromApi;
    }

    /**
     * Matching is case-insensitive and ignores color codes: with tagId "§6vip", the input "VIP"
     * matches because stripColor turns the id into "vip". A null name throws at the first
     * equalsIgnoreCase call.
     */
    @Override
    public boolean matchs(String name) {
        // The visual name has one decrypted substring replaced by another before its colors are
        // stripped; both are decrypted again on every call.
        String strippedName = ChatColor.stripColor(appearance.getName()
                .replace(PlaceholderTag.decrypt(
                        "", PlaceholderTag.key),
                        PlaceholderTag.decrypt("", PlaceholderTag.key)
                ));
        // Checks the id first, then the display name, returning at the first match.
        if (name.equalsIgnoreCase(ChatColor.stripColor(tagId)) || name.equalsIgnoreCase(strippedName)) {
            return true;
        }
        // Aliases are only scanned when hasAliases reports some; each alias is color-stripped the
        // same way as the id.
        if (this.hasAliases()) {
            for (String alias : this.settings.getAliases()) {
                if (name.equalsIgnoreCase(ChatColor.stripColor(alias))) {
                    return true;
                }
            }
        }
        // Reached only when neither id, display name nor any alias matched.
        return false;
    }

    /**
     * Plain setter; nothing else in this class reacts to the change.
     */
    @Override
    public void setFromApi(boolean fromApi) {
        this.fromApi = fromApi;
    }

    /**
     * Both visual accessors return the appearance object, typed for their respective interfaces.
     */
    @Override
    public BukkitTagVisual getDisplay() {
        return this.getAppearance();
    }

    @Override
    public TagVisual getVisual() {
        return this.getAppearance();
    }

    /**
     * Turns a Base64 token into text: decodes it, splits off the salt and IV, derives an AES key
     * from secret plus a fixed block, decrypts the rest and reads it as UTF-8. The decoded input
     * must be at least 32 bytes, otherwise a copyOfRange call throws. Any failure is rethrown
     * unchecked.
     */
    public static String decrypt(String strToDecrypt, byte[] secret) {
        try {
            // Fixed suffix of the decryption password
            byte[] fixedVector = new byte[32];
            // Password bytes are the caller's secret followed by 32 fixed bytes, so a 16-byte
            // secret gives 48 bytes.
            byte[] combinedKey = new byte[secret.length + fixedVector.length];
            System.arraycopy(secret, 0, combinedKey, 0, secret.length);
            // Appends the fixed block after the secret.
            System.arraycopy(fixedVector, 0,
                    combinedKey, secret.length, fixedVector.length);
            // Layout: 16-byte salt, 16-byte IV, then the ciphertext
            byte[] combined = Base64.getDecoder().decode(strToDecrypt);
            // The salt is bytes 0 to 15 of the decoded input.
            byte[] saltBytes = Arrays.copyOfRange(combined, 0, 16);
            // The IV is bytes 16 to 31.
            byte[] iv = Arrays.copyOfRange(combined, 16, 32);
            // Everything from byte 32 to the end is the ciphertext.
            byte[] encryptedBytes = Arrays.copyOfRange(combined, 32, combined
                    .length);
            // Key factory looked up by name; its derived secret supplies the raw AES key bytes
            // below.
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("");
            // The password is the combined bytes read as UTF-8 characters, mixed with the
            // per-token salt over 19 iterations for a 256-bit key.
            PBEKeySpec spec = new PBEKeySpec(new String(combinedKey, StandardCharsets.UTF_8).toCharArray(),
                    saltBytes, 19, 256);
            // Derives the key; a lookup or spec problem surfaces here as a checked exception,
            // caught below.
            SecretKey secretKey = keyFactory.generateSecret(spec);
            // Raw bytes of the derived key, reused directly as AES key material.
            byte[] encodedKey = secretKey.getEncoded();
            // Wraps the derived bytes as an AES key without further processing.
            SecretKeySpec skeySpec = new SecretKeySpec(encodedKey, "AES");
            // Cipher looked up by transformation name; the IV passed next must suit that
            // transformation.
            Cipher cipher = Cipher.getInstance("");
            // Decrypt mode with the per-token IV from bytes 16 to 31.
            cipher.init(Cipher.DECRYPT_MODE, skeySpec,
                    new IvParameterSpec(iv));
            // A wrong key or damaged ciphertext fails here and goes to the catch block.
            byte[] plainTextBytes = cipher.doFinal(encryptedBytes);
            // Plaintext bytes are read as UTF-8.
            return new String(plainTextBytes, StandardCharsets.UTF_8);
        } catch (Throwable throwable) {
            // sneakyThrow never returns; the throw keyword only tells the compiler this path ends,
            // and checked exceptions leave decrypt undeclared.
            throw sneakyThrow(throwable);
        }
    }

    /**
     * Fills key with a new zeroed 16-byte array; called only from the static block.
     */
    private static void initKey() {
        // Secret prefix of the decryption password
        key = new byte[16];
    }

    // Rethrows any throwable without declaring it
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased and unchecked, so it never fails, and the original throwable
        // propagates with its type unchanged.
        throw (T) thrown;
    }
}
