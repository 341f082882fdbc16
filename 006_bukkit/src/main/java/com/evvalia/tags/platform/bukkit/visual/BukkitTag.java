/*
 * Wraps one tag's id, visuals, options and acquisition data, and fills placeholders in text from
 * them through two hook sets. The placeholder set returns formatted values for general text, and
 * the tab set returns mostly raw configured values. The constructor first hands each collaborator
 * a back-reference to this tag, then builds both hook sets. Matching compares input against the
 * id, the display name and the aliases without regard to case. A static helper turns Base64 salted
 * input into the texts used as hook names and separators, using a static key that is filled in
 * when the class is initialized.
 */
package com.evvalia.tags.platform.bukkit.visual;

import com.evvalia.plugins.platform.bukkit.resources.strings.StringHooks;
import com.evvalia.plugins.platform.bukkit.resources.strings.StringUtils;
import com.evvalia.products.leaftags.platform.bukkit.objects.Tag;
import com.evvalia.products.leaftags.platform.bukkit.objects.TagAcquisition;
import com.evvalia.products.leaftags.platform.bukkit.objects.TagOptions;
import com.evvalia.products.leaftags.platform.bukkit.objects.TagVisual;

import java.nio.charset.StandardCharsets;
import java.security.spec.KeySpec;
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

public class BukkitTag implements Tag {

    private final String id;
    /**
     * The tab hooks cast this to BukkitConfiguredTag when they run, and the constructor casts its
     * tab visual to TagTab, so both types are required.
     */
    private final TagVisualBase display;
    private final BukkitTagOptions options;
    /**
     * Built once in the constructor and read by applyPlaceholders and getPlaceholderHooks.
     */
    private StringHooks placeholderHooks;
    private StringHooks tabHooks;
    /**
     * Stays false unless setFromApi is called.
     */
    private boolean fromApi;
    private TagAcquisitionEntry acquisition;

    public BukkitTag(String id, TagAcquisitionEntry acquisition, BukkitTagOptions options, TagVisualBase display) {
        this.id = id;
        this.options = options;
        this.acquisition = acquisition;
        this.display = display;

        // Gives options, display, acquisition and tab visual a back-reference to this tag, so each
        // can reach its owner.
        options.setTag(this);
        display.setTag(this);
        this.acquisition.setAcquiredTag(this);
        ((TagTab) display.getTabVisual()).setTag(this);

        // The category is read once here and captured by the lambdas, so both hook sets keep
        // reporting this category object even if options later return a different one.
        final TagCategoryData category = options.getBukkitCategory();
        // Each hook pairs a name text, some with a two-item list of extra texts, with a lambda
        // that gets the player and the matched text. Because the lambdas call the getters on every
        // processing run, later changes to display, options or acquisition show up without
        // rebuilding the hooks. Price appears twice: once as String.valueOf and once through
        // StringUtils.formatNumber.
        placeholderHooks = new StringHooks(decrypt("", key), new StringHooks.Hook(decrypt("", key), (player, s) -> id),
                new StringHooks.Hook(decrypt("", key), (player, s) -> display.getName()),
                new StringHooks.Hook(decrypt("", key), (player, s) -> options.getPermission()),
                new StringHooks.Hook(decrypt("", key), (player, s) -> display.getColor()),
                new StringHooks.Hook(decrypt("", key), (player, s) -> options.getIconAsString()),
                new StringHooks.Hook(decrypt("", key), (player, s) -> String.valueOf(options.getPosition())),
                new StringHooks.Hook(decrypt("", key), (player, s) -> display.getPrefix(player)),
                new StringHooks.Hook(decrypt("", key), Arrays.asList(decrypt("", key), decrypt("", key)), (player, s) -> display.getSelfPrefix(player)),
                new StringHooks.Hook(decrypt("", key), (player, s) -> getDescriptionText()),
                new StringHooks.Hook(decrypt("", key), Arrays.asList(decrypt("", key), decrypt("", key)), (player, s) -> display.getPrefix(player)),
                new StringHooks.Hook(decrypt("", key), (player, s) -> display.getAboveName(player)),
                new StringHooks.Hook(decrypt("", key), (player, s) -> display.getBelowName(player)),
                new StringHooks.Hook(decrypt("", key), (player, s) -> display.getSuffix(player)),
                new StringHooks.Hook(decrypt("", key), (player, s) -> display.getPreset()),
                new StringHooks.Hook(decrypt("", key), (player, s) -> display.getPreview(player)),
                new StringHooks.Hook(decrypt("", key), (player, s) -> String.valueOf(acquisition.getPrice())),
                new StringHooks.Hook(decrypt("", key), (player, s) -> StringUtils.formatNumber(acquisition.getPrice())),
                new StringHooks.Hook(decrypt("", key), (player, s) -> category.getId()),
                new StringHooks.Hook(decrypt("", key), (player, s) -> category.getName()),
                new StringHooks.Hook(decrypt("", key) + decrypt("", key), (player, s) -> category.getDisplayName()),
                new StringHooks.Hook(decrypt("", key), Arrays.asList(decrypt("", key), decrypt("", key)), (player, s) -> display.getTabVisual().getPreview(player)),
                new StringHooks.Hook(decrypt("", key), Arrays.asList(decrypt("", key), decrypt("", key)), (player, s) -> StringUtils.applyHex(display.getTabVisual().getPrefixRaw(player)
                        .replace(decrypt("", key), "").replace(decrypt("", key), ""))),
                new StringHooks.Hook(decrypt("", key), Arrays.asList(decrypt("", key), decrypt("", key)), (player, s) -> display.getTabVisual().getSuffix(player)));

        // Mirrors the placeholder set but resolves most values through the raw getters of
        // BukkitConfiguredTag. For the tab visual it uses getPrefix as is, where the placeholder
        // set strips two texts from getPrefixRaw and then applies hex colours.
        tabHooks = new StringHooks(decrypt("", key), new StringHooks.Hook(decrypt("", key), (player, s) -> id),
                new StringHooks.Hook(decrypt("", key), (player, s) -> getDescriptionText()),
                new StringHooks.Hook(decrypt("", key), (player, s) -> ((BukkitConfiguredTag) display).getRawName()),
                new StringHooks.Hook(decrypt("", key), (player, s) -> options.getPermission()),
                new StringHooks.Hook(decrypt("", key), (player, s) -> ((BukkitConfiguredTag) display).getRawAboveName()),
                new StringHooks.Hook(decrypt("", key), (player, s) -> ((BukkitConfiguredTag) display).getRawBelowName()),
                new StringHooks.Hook(decrypt("", key), (player, s) -> ((BukkitConfiguredTag) display).getRawColor()),
                new StringHooks.Hook(decrypt("", key), (player, s) -> options.getIconAsString()),
                new StringHooks.Hook(decrypt("", key), (player, s) -> String.valueOf(options.getPosition())),
                new StringHooks.Hook(decrypt("", key), (player, s) -> ((BukkitConfiguredTag) display).getPrefixRaw(player)),
                new StringHooks.Hook(decrypt("", key), Arrays.asList(decrypt("", key), decrypt("", key)), (player, s) -> display.getSelfPrefixRaw(player)),
                new StringHooks.Hook(decrypt("", key), (player, s) -> ((BukkitConfiguredTag) display).getSuffixRaw(player)),
                new StringHooks.Hook(decrypt("", key), (player, s) -> ((BukkitConfiguredTag) display).getRawPreset()),
                new StringHooks.Hook(decrypt("", key), (player, s) -> ((BukkitConfiguredTag) display).getPreviewRaw(player)),
                new StringHooks.Hook(decrypt("", key), (player, s) -> String.valueOf(acquisition.getPrice())),
                new StringHooks.Hook(decrypt("", key), (player, s) -> StringUtils.formatNumber(acquisition.getPrice())),
                new StringHooks.Hook(decrypt("", key), (player, s) -> category.getId()),
                new StringHooks.Hook(decrypt("", key), (player, s) -> category.getName()),
                new StringHooks.Hook(decrypt("", key) + decrypt("", key), (player, s) -> category.getDisplayName()),
                new StringHooks.Hook(decrypt("", key), Arrays.asList(decrypt("", key), decrypt("", key)), (player, s) -> display.getTabVisual().getPreview(player)),
                new StringHooks.Hook(decrypt("", key), Arrays.asList(decrypt("", key), decrypt("", key)), (player, s) -> display.getTabVisual().getPrefix(player)),
                new StringHooks.Hook(decrypt("", key), Arrays.asList(decrypt("", key), decrypt("", key)), (player, s) -> display.getTabVisual().getSuffix(player)));
    }

    @Override
    public String getId() {
        return id;
    }

    /**
     * Returns the same object as getAcquisition.
     */
    public TagAcquisitionEntry getPurchase() {
        return acquisition;
    }

    @Override
    public TagOptions getOptions() {
        return options;
    }

    public TagVisualBase getDisplay() {
        return display;
    }

    public StringHooks getPlaceholderHooks() {
        return placeholderHooks;
    }

    @Override
    public String applyPlaceholders(Player player, String text) {
        // The tag's own hooks run first, and their output then goes through
        // StringUtils.replaceBukkit, so any text a hook inserts is also processed by that second
        // pass.
        return StringUtils.replaceBukkit(player, placeholderHooks.process(player, text), true);
    }

    public String processTabPlaceholders(Player player, String text) {
        // Uses only the tab hooks and skips the replaceBukkit pass that applyPlaceholders adds.
        return tabHooks.process(player, text);
    }

    @Override
    public boolean isFromApi() {
        return fromApi;
    }

    @Override
    public boolean matchs(String input) {
        // Before colour codes are stripped, one helper-produced text in the display name is
        // replaced with another.
        final String strippedName = ChatColor.stripColor(display.getName().replace(decrypt("", key), decrypt("", key)));
        // The id and name are colour-stripped but the input is not, so input must be plain text to
        // match.
        if (input.equalsIgnoreCase(ChatColor.stripColor(id)) || input.equalsIgnoreCase(strippedName))
            return true;
        // Aliases are each colour-stripped and compared in order; the first match returns true.
        if (hasAliases()) {
            for (String alias : options.getAliases()) {
                if (input.equalsIgnoreCase(ChatColor.stripColor(alias)))
                    return true;
            }
        }
        return false;
    }

    public String getDescriptionText() {
        // An empty description gives an empty string rather than a lone separator.
        if (options.getDescription().isEmpty())
            return "";
        StringBuilder builder = new StringBuilder();
        // Each line is preceded by the separator, so lines A and B give separator+A+separator+B,
        // and a non-empty result always starts with the separator.
        for (String line : options.getDescription()) {
            builder.append(decrypt("", key)).append(line);
        }
        return builder.toString();
    }

    public void setFromApi(boolean fromApi) {
        this.fromApi = fromApi;
    }

    /**
     * Writes through to the options, so the icon hooks report the new value on their next run.
     */
    public void setIcon(String icon) {
        options.setIcon(icon);
    }

    @Override
    public TagVisual getVisual() {
        return getDisplay();
    }

    @Override
    public TagAcquisition getAcquisition() {
        return getPurchase();
    }

    // Input is Base64 of salt (16 bytes), IV (16 bytes) and AES ciphertext; the password is prefixKey followed by a fixed part.
    public static String decrypt(String strToDecrypt, byte prefixKey[]) {
        try {
            byte[] passPart = new byte[32];
            // The password bytes are prefixKey followed by the 32 fixed bytes, so the 16-byte
            // static key gives 48 bytes.
            byte[] passBytes = new byte[prefixKey.length + passPart.length];
            System.arraycopy(prefixKey, 0, passBytes, 0, prefixKey.length);
            System.arraycopy(passPart, 0, passBytes, prefixKey.length, passPart.length);
            byte[] data = Base64.getDecoder().decode(strToDecrypt);
            // The decoded input must hold at least 32 bytes, or the third copyOfRange throws.
            byte[] salt = Arrays.copyOfRange(data, 0, 16);
            byte[] iv = Arrays.copyOfRange(data, 16, 32);
            byte[] ciphertext = Arrays.copyOfRange(data, 32, data.length);
            SecretKeyFactory factory = SecretKeyFactory.getInstance("");
            // The bytes are read as UTF-8 to form the password, then stretched with the salt over
            // 26 iterations into 256 bits.
            KeySpec spec = new PBEKeySpec(new String(passBytes, StandardCharsets.UTF_8).toCharArray(), salt, 26, 256);
            SecretKey secretKey = factory.generateSecret(spec);
            byte[] encrypted = secretKey.getEncoded();
            // The 256 derived bits serve directly as a 32-byte AES key.
            SecretKeySpec aesKey = new SecretKeySpec(encrypted, "AES");
            Cipher cipher = Cipher.getInstance("");
            // The IV comes from bytes 16 to 31 of the input, so each input carries its own IV.
            cipher.init(Cipher.DECRYPT_MODE, aesKey, new IvParameterSpec(iv));
            byte[] plaintext = cipher.doFinal(ciphertext);
            return new String(plaintext, StandardCharsets.UTF_8);
        } catch (Throwable thrown) {
            // Every failure, from decoding to padding, reaches the caller as the original
            // exception, unchecked and unwrapped. That includes the constructor, which calls this
            // helper many times.
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Public and mutable; every decrypt call in this class passes it as the password prefix.
     */
    public static byte[] key;

    static {
        // Runs at class initialization, before any constructor, so the constructor's decrypt calls
        // always see an allocated key.
        initKey();
    }

    private static void initKey() {
        key = new byte[16];
    }

    // Rethrows any throwable unchecked, without wrapping it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The unchecked cast lets T be inferred as an unchecked type, so checked exceptions pass
        // without being declared. The return type is never produced; it lets callers write throw
        // sneakyThrow(...) so the compiler treats that branch as ending.
        throw (T) thrown;
    }
}
