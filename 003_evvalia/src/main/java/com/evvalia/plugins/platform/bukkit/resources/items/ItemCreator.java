/*
 * Wraps a single Bukkit ItemStack and offers chained edits on it. Constructors turn a serialized
 * string, skin, material, player or ready stack into that stack, falling back to stone or a plain
 * head when input is missing. buildFrom parses a text id such as "head:Name", "itemsadder:ns:id",
 * "stone:3:7" or a long Base64 blob. Each edit goes through compose, which changes the stack in
 * place, or composeMeta, which reads the meta, lets the caller change it and writes it back. Every
 * edit returns this, and getItem hands out that same stack object.
 */
package com.evvalia.plugins.platform.bukkit.resources.items;

import com.evvalia.core.platform.bukkit.EvvaLiaHolder;
import com.evvalia.plugins.PluginPlatform;
import com.evvalia.plugins.loader.interfaces.LoggingProvider;
import com.evvalia.plugins.platform.bukkit.resources.BukkitSerialization;
import com.evvalia.plugins.platform.bukkit.resources.BukkitVersion;
import com.evvalia.plugins.platform.bukkit.resources.items.exceptions.ItemBuilderException;
import com.evvalia.plugins.platform.bukkit.resources.strings.StringUtils;
import com.evvalia.plugins.platform.bukkit.resources.xseries.XMaterial;

import dev.lone.itemsadder.api.CustomStack;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.SkullMeta;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ItemCreator {

    private static final Logger log = LoggerFactory.getLogger(ItemCreator.class);
    /**
     * The one stack that every builder method edits in place; setItemStack swaps it out.
     */
    private ItemStack item;

    public ItemCreator(final String url) {
        // Strings of 100 or more characters are first tried as Base64; anything else, or a failed
        // decode, is handed to CustomHead.
        this(parse(url));
    }

    public ItemCreator(final ItemStack item) {
        // A null stack falls back to stone, so item is never null after this constructor.
        this.item = item != null ? item : XMaterial.STONE.parseItem();
    }

    public ItemCreator(final CustomHead customHead) {
        this(customHead.buildHead());
    }

    public ItemCreator(final MojangSkin mojangSkin) {
        // A null skin gives a plain player head with no texture.
        this(mojangSkin != null ? new CustomHead(mojangSkin).buildHead() : XMaterial.PLAYER_HEAD.parseItem());
    }

    public ItemCreator(final Material material) {
        // Uses data 0 and no custom model data; matchXMaterial maps the Bukkit enum value to its
        // XMaterial.
        this(XMaterial.matchXMaterial(material), 1, (short) 0, 0);
    }

    public ItemCreator(final XMaterial material) {
        // Passes the XMaterial's own data value as durability; the main constructor applies it
        // only when it is above 0.
        this(material, 1, (short) material.getData(), 0);
    }

    public ItemCreator(final LMaterial material) {
        // Matched by the enum constant's name; get() throws NoSuchElementException when no
        // XMaterial has that name.
        this(XMaterial.matchXMaterial(material.name()).get());
    }

    public ItemCreator(final Player player) {
        this.item = XMaterial.PLAYER_HEAD.parseItem();
        // The meta is read out, given the player's name as owner and written back, because changes
        // to fetched meta take effect only through setItemMeta.
        SkullMeta skullMeta = (SkullMeta) this.item.getItemMeta();
        skullMeta.setOwner(player.getName());
        this.item.setItemMeta(skullMeta);
    }

    public ItemCreator(final XMaterial material, final int amount, final short durability, final int customModelData) {
        // A null material, or one that does not exist on this server version, falls back to stone.
        Material parsedMaterial = material != null && material.parseMaterial() != null ? material.parseMaterial() : XMaterial.STONE.parseMaterial();

        if (parsedMaterial == null) {
            throw new ItemBuilderException("Invalid material type in " + BukkitVersion.getBukkitVersion() + " = " + material);
        }

        this.item = new ItemStack(parsedMaterial, amount);
        // Values of 0 or below are skipped, so the defaults of 0 leave durability and model data
        // untouched.
        if (durability > 0) {
            durability(durability);
        }
        if (customModelData > 0) {
            customModelData(customModelData);
        }
    }

    private static ItemStack parse(final String url) {
        ItemStack itemStack = null;

        // Only strings of at least 100 characters are tried as Base64, and only the first stack of
        // the decoded array is used; a decode IOException or a null first element falls through to
        // the head path.
        if (url.length() >= 100) {
            try {
                itemStack = BukkitSerialization.itemStackArrayFromBase64(url)[0];
            } catch (IOException ignored) {
            }

            if (itemStack != null) {
                return itemStack;
            }
        }

        return new CustomHead(url).buildHead();
    }

    @Deprecated
    public static ItemCreator ofMaterialAndData(final String itemId) {
        return buildFrom(itemId);
    }

    public static ItemCreator buildFrom(String itemId) {
        // Returns null when the server is not Spigot or the id is null or empty.
        if (PluginPlatform.isSpigot() && itemId != null && !itemId.isEmpty()) {
            // Colour codes are stripped first so a coloured id still matches a material name.
            itemId = StringUtils.stripColor(itemId);

            LoggingProvider loggingProvider = EvvaLiaHolder.getInstance().getLoggingProvider();
            // Default result that stays stone if the ItemsAdder lookup below finds nothing.
            ItemCreator item = new ItemCreator(XMaterial.STONE);
            try {
                // Same 100-character threshold as parse, but here a decode failure reaches the
                // catch below and yields stone.
                if (itemId.length() >= 100) {
                    ItemStack itemStack = BukkitSerialization.itemStackArrayFromBase64(itemId)[0];
                    return new ItemCreator(itemStack);
                }

                // Appending ":0" makes sure values[1] exists; for example "stone" becomes
                // "stone:0", which splits into ["stone", "0"].
                if (!itemId.contains(":")) itemId = itemId + ":0";

                String[] values = itemId.split(":");
                String primaryValue = values[0];
                String secondaryValue = values[1];

                if (primaryValue.equalsIgnoreCase("head")) {
                    // Up to 32 characters is read as a player name. An online player's head is
                    // used directly; otherwise the skin comes from the cache or a fetch, and
                    // join() blocks until the fetch ends. A null skin then gives a plain head.
                    // Longer values go to the String constructor as texture data.
                    if (secondaryValue.length() <= 32) {
                        if (Bukkit.getPlayer(secondaryValue) != null)
                            return new ItemCreator(Objects.requireNonNull(Bukkit.getPlayer(secondaryValue)));
                        MojangSkin mojangSkin = MojangSkin.getFromCache(secondaryValue);
                        if (mojangSkin == null)
                            mojangSkin = MojangSkin.processSkinAsync(secondaryValue).join();

                        return new ItemCreator(mojangSkin);
                    }

                    return new ItemCreator(secondaryValue);
                }

                // Checks whether the first segment is a number; for example "1:2" takes the
                // numeric-id path through getMaterial.
                boolean isNumeric = false;
                try {
                    Integer.parseInt(values[0]);
                    isNumeric = true;
                } catch (NumberFormatException ignored) {}

                boolean itemsAdder = primaryValue.equalsIgnoreCase("itemsadder");
                // For ids that are not ItemsAdder, the second segment is durability and the third
                // is custom model data, so "stone:3:7" gives data 3 and customData 7. A
                // non-numeric segment throws, and the catch returns stone.
                int data = !itemsAdder && values.length > 1 && values[1] != null ? Integer.parseInt(values[1]) : 0;
                int customData = !itemsAdder && values.length > 2 ? Integer.parseInt(values[2]) : 0;

                if (itemsAdder) {
                    // Everything after "itemsadder:" is the ItemsAdder id, so colons inside it are
                    // kept; for example "itemsadder:pack:ruby" looks up "pack:ruby".
                    String idItem = itemId.substring(primaryValue.length() + 1);
                    if (!CustomStack.isInRegistry(idItem))
                        loggingProvider.severe("[ItemsAdder] Not found \"" + idItem + "\"");
                    else {
                        CustomStack customStack = CustomStack.getInstance(idItem);
                        // Cloned so that edits through this creator work on a separate copy of the
                        // stack returned by ItemsAdder.
                        item = new ItemCreator(customStack.getItemStack().clone());
                    }
                } else item = isNumeric ? new ItemCreator(getMaterial(Integer.parseInt(values[0]))) : MaterialHelper.buildByMaterialName(values[0]);

                // Item is null only when the material name was not recognized.
                if (item == null) {
                    return new ItemCreator(Material.STONE);
                }

                if (data > 0) {
                    item.durability((short) data);
                }

                if (customData > 0 && !itemsAdder) {
                    item.customModelData(customData);
                }

                return item;
            } catch (Exception e) {
                e.printStackTrace();
                loggingProvider.severe("[Material] Unable to generate an item by '" + itemId + "' therefore it was replaced by a stone. (If you believe it's a bug, report it on our Discord)");
                return new ItemCreator(Material.STONE);
            }
        } else return null;
    }

    /**
     * Accepts a String name or an Integer legacy id; a null match or any exception becomes stone,
     * so this method never returns null.
     */
    public static Material getMaterial(final Object arg) {
        try {
            Material material = MaterialHelper.matchMaterial(arg);
            if (material != null) {
                return material;
            }
            return Material.STONE;
        } catch (Exception ignored) {
            return Material.STONE;
        }
    }

    public ItemStack getItem() {
        return this.item;
    }

    public String toBase64() {
        return BukkitSerialization.itemStackArrayToBase64(new ItemStack[]{this.item});
    }

    /**
     * The consumer edits the live stack directly; nothing is copied or written back.
     */
    public ItemCreator compose(final Consumer<ItemStack> consumer) {
        consumer.accept(this.item);
        return this;
    }

    public ItemCreator composeMeta(final Consumer<ItemMeta> consumer) {
        // getItemMeta returns a copy, so the edited meta must be set back for the change to stick.
        ItemMeta meta = this.item.getItemMeta();
        consumer.accept(meta);
        this.item.setItemMeta(meta);
        return this;
    }

    public ItemCreator glow() {
        return this.glow(true);
    }

    public ItemCreator glow(final boolean glow) {
        if (!glow) {
            return this;
        }

        // A level-1 enchantment gives the glint, and HIDE_ENCHANTS keeps it out of the tooltip;
        // glow(false) returns early and does not remove an earlier glow.
        this.compose(it -> it.addUnsafeEnchantment(Enchantment.ARROW_DAMAGE, 1));
        this.composeMeta(meta -> meta.addItemFlags(ItemFlag.HIDE_ENCHANTS));

        return this;
    }

    public ItemCreator name(final String name) {
        // The literal "nulo", in any case, is treated as no name, and the current name is left as
        // it is.
        if (name == null || name.equalsIgnoreCase("nulo")) {
            return this;
        }
        this.composeMeta(meta -> meta.setDisplayName(ChatColor.translateAlternateColorCodes('&', name)));
        return this;
    }

    public ItemCreator lore(final List<String> lore) {
        // Skipped when the list is empty or its first entry is "nulo", so the existing lore stays.
        if (lore == null || lore.isEmpty() || lore.get(0).equalsIgnoreCase("nulo")) {
            return this;
        }

        // Each entry is split on newlines, each resulting line gets a gray prefix, and then &
        // codes are translated; for example "a\n&cb" becomes "§7a" and "§7§cb".
        List<String> formattedLore = lore.stream()
                .flatMap(string -> Arrays.stream(string.split("\\n")))
                .map(string -> "§7" + string)
                .map(string -> ChatColor.translateAlternateColorCodes('&', string))
                .collect(Collectors.toList());

        this.composeMeta(meta -> meta.setLore(formattedLore));
        return this;
    }

    public ItemCreator lore(String... lore) {
        return lore(Arrays.asList(lore));
    }

    /**
     * Appends the raw text after any existing lore, without the gray prefix or & translation that
     * lore() applies.
     */
    public ItemCreator addLore(final String... lore) {
        this.composeMeta(meta -> {
            final List<String> newLore = meta.getLore() != null ? meta.getLore() : new ArrayList<>();
            newLore.addAll(Arrays.asList(lore));
            meta.setLore(newLore);
        });
        return this;
    }

    public ItemCreator amount(final int amount) {
        this.compose(it -> it.setAmount(amount));
        return this;
    }

    public ItemCreator durability(final short durability) {
        this.compose(it -> it.setDurability(durability));
        return this;
    }

    public ItemCreator addEnchantment(Enchantment enchantment, int level) {
        // The unsafe variant skips level and item-type checks, so an enchantment such as level 10
        // on any item is accepted.
        this.compose(it -> it.addUnsafeEnchantment(enchantment, level));
        return this;
    }

    public ItemCreator addEnchantments(final HashMap<Enchantment, Integer> enchantments) {
        this.compose(it -> it.addUnsafeEnchantments(enchantments));
        return this;
    }

    public ItemCreator addItemFlag(final ItemFlag... itemflag) {
        this.composeMeta(meta -> meta.addItemFlags(itemflag));
        return this;
    }

    public ItemCreator skullOwner(final String owner) {
        this.composeMeta(meta -> {
            // The cast throws ClassCastException unless the stack's meta is a SkullMeta.
            SkullMeta skullMeta = (SkullMeta) meta;
            skullMeta.setOwner(owner);
        });
        return this;
    }

    public ItemCreator customModelData(final int id) {
        // Only applied when the server supports custom model data; otherwise nothing is changed.
        if (BukkitVersion.getCurrentVersion().isNewerOrEqual(BukkitVersion.v1_9)) {
            try {
                // NoSuchMethodError is swallowed for servers that pass the version check but whose
                // meta lacks setCustomModelData.
                this.composeMeta(meta -> meta.setCustomModelData(id));
            } catch (NoSuchMethodError ignored) {
            }
        }

        return this;
    }

    public ItemCreator setItemStack(final ItemStack item) {
        // Replaces the stack that all later calls edit; unlike the constructor, a null is stored
        // as is rather than replaced by stone.
        this.item = item;
        return this;
    }

    @Deprecated
    public ItemStack toItemStack() {
        return this.item;
    }

    @Deprecated
    public ItemStack build() {
        return this.item;
    }

    @Deprecated
    public ItemCreator setLore(List<String> lore) {
        return lore(lore);
    }

    @Deprecated
    public ItemCreator setName(String name) {
        return name(name);
    }

    @Deprecated
    public ItemCreator setAmount(int amount) {
        return amount(amount);
    }
}
