/*
 * Handles a player command that applies one chosen or random tag to the sender or shows the tags
 * they own, and prints a table of all tags when the sender is not a player. onExecute hands the
 * sender to runTagCommand, which reads settings and messages from the TagManager singleton,
 * filters tags by permission, and then applies a tag through the TagAnimator or lists owned tags
 * as a menu, a clickable chat line or plain text. Its config keys and fixed text are passed
 * through the static leaf method, which decrypts a Base64 payload with a password built from the
 * static leaf bytes. The static initializer must set those bytes before the constructor or any
 * leaf call uses them.
 */
package com.evvalia.tags.platform.bukkit.command;

import com.evvalia.core.platform.bukkit.cache.CacheUser;
import com.evvalia.core.platform.commons.cache.cooldown.Cooldown;
import com.evvalia.plugins.PluginConfig;
import com.evvalia.plugins.PluginPlatform;
import com.evvalia.plugins.platform.bukkit.command.BukkitCommand;
import com.evvalia.plugins.platform.bukkit.command.BukkitSender;
import com.evvalia.plugins.platform.bukkit.resources.EnumSound;
import com.evvalia.plugins.platform.bukkit.resources.strings.StringUtils;
import com.evvalia.plugins.platform.commons.resources.textinteract.TextInteract;
import com.evvalia.products.leaftags.platform.bukkit.objects.Tag;
import com.evvalia.tags.platform.bukkit.cache.CacheTag;
import com.evvalia.tags.platform.bukkit.core.TagAnimator;
import com.evvalia.tags.platform.bukkit.core.TagManager;
import com.evvalia.tags.platform.bukkit.menu.TagMenu;
import com.evvalia.tags.platform.bukkit.visual.BukkitTag;

import java.nio.charset.StandardCharsets;
import java.security.spec.KeySpec;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.Random;
import java.util.stream.Collectors;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

public class TagCommand2 extends BukkitCommand {

    /**
     * Name and description come from leaf, which is safe to call here only because the class's
     * static initializer has already filled the leaf bytes; console is an inherited flag, and
     * runTagCommand has its own branch for non-player senders.
     */
    public TagCommand2() {
        super(leaf("", leaf));
        setDescription(leaf("", leaf) + leaf("", leaf));
        console = true;
    }

    /**
     * Every path returns false, including a successful tag change, so the result never signals
     * success and the sender learns the outcome only from messages. Checks run in order: console,
     * restricted world, missing cache, then the argument branch or the listing branch.
     */
    public boolean runTagCommand(BukkitSender sender, String label, String[] args) {
        TagManager tagManager = TagManager.getInstance();
        PluginConfig defaultConfig = tagManager.getPluginLoader().getDefaultConfig();
        TagAnimator placeholderParser = tagManager.getTagAnimator();
        PluginConfig<?> messages = TagManager.getInstance().getPluginLoader().getMessages();
        // A non-player gets one line per tag (id, visual preset, permission) between two empty
        // lines, and nothing else happens.
        if (!sender.isPlayer()) {
            sender.sendMessage("");
            tagManager.getTags().stream().forEach(tag -> sender.sendMessage(leaf("", leaf) + tag.getId()
                    + leaf("", leaf) + tag.getVisual().getPreset()
                    + leaf("", leaf) + tag.getOptions().getPermission()
                    + leaf("", leaf)));
            sender.sendMessage("");
            return false;
        }
        // A world listed in the tag groups blocks the command only when the groups are also marked
        // restricted.
        if (tagManager.getTagGroups().containsWorld(player.getWorld().getName()) && tagManager.getTagGroups().isRestricted()) {

            player.sendMessage(messages.getString(leaf("", leaf) + leaf("", leaf)));
            return false;
        }
        CacheUser cacheUser = this.getCacheUser();
        CacheTag cache = cacheUser.getCache(CacheTag.class);
        // Without a loaded CacheTag the player gets no reply; the steps below read the nametag
        // handler from this cache.
        if (cache == null) {
            return false;
        }
        // list holds the tags the player has permission for and feeds the random pick, every
        // listing and the menu; list2 holds tags that can be bought or obtained but are not yet
        // owned, and only the menu uses it.
        List<Tag> list = tagManager.getTags().stream().filter(tag -> tag.hasPermission(player)).collect(Collectors.toList());

        List<Tag> list2 = tagManager.getTags().stream().filter(tag -> (tag.getAcquisition().isPurchasable() || tag.getAcquisition().isObtainable()) && !tag.hasPermission(player)).collect(Collectors.toList());

        if (args.length >= 1) {
            BukkitTag bukkitTag = (BukkitTag) tagManager.findTag(args[0]);
            // When the argument equals a fixed word, the lookup result is replaced by a random
            // owned tag other than the one now displayed; the null checks let every owned tag
            // qualify when nothing is displayed. Example: owning a, b, c while wearing b leaves a
            // and c, each with chance 1/2; owning only b gives null and the unknown-tag message.
            if (args[0].equalsIgnoreCase(leaf("", leaf))) {
                List<Tag> list3 = list.stream().filter(tag -> cache.getNametagHandler().getTagDisplay() == null || cache.getNametagHandler().getTagDisplay().getTag() == null || !tag.getId().equalsIgnoreCase(cache.getNametagHandler().getTagDisplay().getTag().getId())).collect(Collectors.toList());
                bukkitTag = list3.isEmpty() ? null : (BukkitTag) list3.get(new Random().nextInt(list3.size()));
            }
            // A null sound just means none is played later.
            EnumSound enumSound = EnumSound.from(defaultConfig.getString(leaf("", leaf)));
            if (bukkitTag != null && bukkitTag.hasPermission(player)) {
                int cooldown = defaultConfig.getInt(leaf("", leaf) + leaf("", leaf));
                // A cooldown of 0 or less skips this check and is never recorded below; otherwise
                // check returning true ends the command with no reply.
                if (cooldown > 0 && cacheUser.getCooldowns().check(this.getClass())) {
                    return false;
                }
                // Compared by reference against the object the manager returned; a match only
                // sends a message, with no log, title, sound or cooldown.
                if (cache.getNametagHandler().getTagDisplay() != null && cache.getNametagHandler().getTagDisplay().getTag() == bukkitTag) {
                        player.sendMessage(StringUtils.replace(player, bukkitTag.applyPlaceholders(player, messages.getString(leaf("", leaf))), false));
                    return false;
                }

                if (defaultConfig.getBoolean(leaf("", leaf) + leaf("", leaf))) {
                    String string = bukkitTag.applyPlaceholders(player, defaultConfig.getString(leaf("", leaf) + leaf("", leaf)).replace(leaf("", leaf), leaf("", leaf)).replace(leaf("", leaf), player.getName()));
                    tagManager.getPluginLoader().getLoggingProvider().info(string);
                }
                // Both title lines get tag placeholders first and StringUtils.replace second, then
                // a further replace each before sending.
                if (defaultConfig.getBoolean(leaf("", leaf) + leaf("", leaf))) {
                    String string = bukkitTag.applyPlaceholders(player, defaultConfig.getString(leaf("", leaf) + leaf("", leaf)));
                    String string2 = bukkitTag.applyPlaceholders(player, defaultConfig.getString(leaf("", leaf) + leaf("", leaf)));
                        string = StringUtils.replace(player, string, false);
                        string2 = StringUtils.replace(player, string2, false);


                    cacheUser.sendTitle(string.replace(leaf("", leaf), leaf("", leaf)), string2.replace(leaf("", leaf), leaf("", leaf)));
                }
                if (enumSound != null) {
                    enumSound.play(player);
                }
                // Log, title and sound all happen before applyTag, and the confirmation message
                // after it.
                placeholderParser.applyTag(player, bukkitTag);
                player.sendMessage(StringUtils.replace(player, bukkitTag.applyPlaceholders(player, messages.getString(leaf("", leaf))), false));
                // The cooldown is keyed by this class, matching the getClass() check above;
                // holders of the configured permission never receive one.
                if (cooldown > 0 && !player.hasPermission(defaultConfig.getString(leaf("", leaf) + leaf("", leaf)))) {
                    cacheUser.getCooldowns().addCooldown(new Cooldown(cacheUser, TagCommand2.class).setSeconds(cooldown));
                }
                return false;
            }
            // A null tag (unknown name, or nothing left to pick randomly) and an existing tag the
            // player lacks permission for get different messages.
            player.sendMessage(bukkitTag == null ? messages.getString(leaf("", leaf)) : messages.getString(leaf("", leaf) + leaf("", leaf)));
            return false;
        }
        // Reverses list in place, so the menu and both chat listings show owned tags in reverse
        // order.
        if (defaultConfig.getBoolean(leaf("", leaf) + leaf("", leaf))) {
            Collections.reverse(list);
        }
        // Menu wins over chat interaction, and chat interaction is used only when the platform
        // supports it; otherwise plain text is sent.
        if (defaultConfig.getBoolean(leaf("", leaf) + leaf("", leaf))) {
            cacheUser.openMenu(new TagMenu(tagManager.getPluginLoader().getConfig(leaf("", leaf)), list, list2, label));
        } else if (defaultConfig.getBoolean(leaf("", leaf) + leaf("", leaf)) && PluginPlatform.isChatInteractCompatible()) {
            TextInteract textInteract = new TextInteract(messages.getString(leaf("", leaf)).replace(leaf("", leaf), ""));
            // Each id is wrapped in marker text so the second pass can find it; separators go
            // between entries only. Example: tags a, b, c append a, separator, b, separator, c,
            // empty.
            for (int i = 0; i < list.size(); ++i) {
                Tag tag2 = (Tag) list.get(i);
                textInteract.append(new TextInteract(leaf("", leaf) + tag2.getId() + leaf("", leaf)));
                // no separator after the last entry
                textInteract.append(i == list.size() - 1 ? new TextInteract("") : new TextInteract(leaf("", leaf) + messages.getString(leaf("", leaf))));
            }
            // When the header message ends with the given text, the part after its first split is
            // appended after the list.
            if (messages.getString(leaf("", leaf)).endsWith(leaf("", leaf))) {
                textInteract.append(new TextInteract(String.valueOf(messages.getString(leaf("", leaf)).split(leaf("", leaf))[1])));
            }
            // Second pass: each tag's marked id is swapped for its formatted display, with hover
            // lines built from a message list using the player's current formatted nametag.
            for (Tag tag2 : list) {
                BukkitTag bukkitTag2 = (BukkitTag) tag2;
                ArrayList arrayList = new ArrayList();
                for (String string : messages.getStringList(leaf("", leaf) + leaf("", leaf))) {
                    string = string.replace(leaf("", leaf), leaf("", leaf));
                    string = string.replace(leaf("", leaf), cache.getNametagHandler().getFormatted());
                    String string2 = bukkitTag2.processTabPlaceholders(player, string).replace(leaf("", leaf), "").replace(leaf("", leaf), "");
                    arrayList.add(StringUtils.replaceBukkit(player, string2, false));
                }
                // Clicking runs the same label with the tag id, which re-enters runTagCommand with
                // that id as args[0].
                textInteract.replace(leaf("", leaf) + bukkitTag2.getId() + leaf("", leaf), new TextInteract(bukkitTag2.applyPlaceholders(player, messages.getString(leaf("", leaf)))).clickEvent(TextInteract.Action.RUN_COMMAND, leaf("", leaf) + label + leaf("", leaf) + bukkitTag2.getId()).hoverEvent(arrayList));
            }
            textInteract.send(player);
        } else {
            // Plain fallback: each owned tag is formatted, the list is joined by getStringOfList,
            // and its join text is replaced by the configured separator before the result is
            // inserted into the template.
            ArrayList arrayList = new ArrayList();
            for (Tag tag2 : list) {
                arrayList.add(tag2.applyPlaceholders(player, messages.getString(leaf("", leaf))));
            }
            String string = messages.getString(leaf("", leaf)).replace(leaf("", leaf), StringUtils.getStringOfList(arrayList).replace(leaf("", leaf), messages.getString(leaf("", leaf))));
            player.sendMessage(string);
        }
        return false;
    }

    /**
     * Offers the id of every tag the current player has permission for.
     */
    public List<String> tabComplete() {
        ArrayList<String> arrayList = new ArrayList<String>();
        TagManager.getInstance().getTags().stream().filter(tag -> tag.hasPermission(player)).forEach(tag -> arrayList.add(tag.getId()));
        return arrayList;
    }

    public boolean onExecute(Object object, String string, String[] stringArray) {
        // The sender object is cast without a check, so anything other than a BukkitSender fails
        // with ClassCastException.
        return this.runTagCommand((BukkitSender) object, string, stringArray);
    }

    static {
        // Runs before any constructor or leaf call, so the leaf bytes are ready when the first
        // name or message is built.
        TagCommand2.evvalia();
    }

    /**
     * Declared without an initializer, so the value set by the static block above stays; an
     * initializer here would run after that block and replace it.
     */
    public static byte[] leaf;

    // Decrypts a Base64 payload laid out as salt (16 bytes), IV (16 bytes) and ciphertext.
    public static String leaf(String string, byte[] byArray) {
        try {
            // The password is the given bytes followed by a fixed UTF-8 suffix; every caller here
            // passes the static leaf bytes.
            byte[] byArray2 = "PLACEHOLDER_KEY_SUFFIX".getBytes(StandardCharsets.UTF_8);
            int n = byArray.length;
            int n2 = byArray2.length;
            byte[] byArray3 = new byte[n + n2];
            System.arraycopy(byArray, 0, byArray3, 0, n);
            System.arraycopy(byArray2, 0, byArray3, n, n2);
            byArray = byArray3;
            byte[] byArray4 = Base64.getDecoder().decode(string);
            byte[] byArray5 = Arrays.copyOfRange(byArray4, 0, 16);
            byte[] byArray6 = Arrays.copyOfRange(byArray4, 16, 32);
            byte[] byArray7 = Arrays.copyOfRange(byArray4, 32, byArray4.length);
            SecretKeyFactory secretKeyFactory = SecretKeyFactory.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            // The key comes from the salt, 27 iterations and a 256-bit length; changing any of
            // these gives a different key, so existing payloads no longer decrypt to the same
            // text.
            KeySpec keySpec = new PBEKeySpec(new String(byArray, StandardCharsets.UTF_8).toCharArray(), byArray5, 27, 256);
            byte[] byArray8 = secretKeyFactory.generateSecret(keySpec).getEncoded();
            SecretKeySpec secretKeySpec = new SecretKeySpec(byArray8, "AES");
            Cipher cipher = Cipher.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            IvParameterSpec ivParameterSpec = new IvParameterSpec(byArray6);
            // Mode 2 is Cipher.DECRYPT_MODE.
            cipher.init(2, secretKeySpec, ivParameterSpec);
            byte[] byArray9 = cipher.doFinal(byArray7);
            return new String(byArray9, StandardCharsets.UTF_8);
        }
        catch (Throwable throwable) {
            // Any failure, checked or not, leaves unchanged through rethrowUnchecked; the throw
            // keyword only satisfies the compiler, since that call never returns.
            throw TagCommand2.rethrowUnchecked(throwable);
        }
    }

    private static void evvalia() {
        leaf = "PLACEHOLDER_KEY_PREFIX".getBytes(StandardCharsets.UTF_8);
    }

    /**
     * The cast to T is erased at runtime, so a checked exception escapes without being declared or
     * wrapped.
     */
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable throwable) throws T {
        throw (T) throwable;
    }
}
