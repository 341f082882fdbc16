/*
 * Fluent builder around a single ItemStack. Constructors and buildFrom turn a material, block,
 * player, skin, base64 string, texture value, ItemsAdder id or "ID:Data:CustomModelData" text into
 * the starting stack, falling back to stone on unusable input. Setter methods edit that stack in
 * place through compose and composeMeta and return the same builder, so calls chain; getItem hands
 * out the stack itself. buildFrom relies on MaterialHelper and getMaterial for name and numeric-id
 * lookups.
 */
package com.evvalia.plugins.platform.bukkit.resources.items;

import com.evvalia.core.platform.bukkit.EvvaLiaHolder;
import com.evvalia.plugins.PluginPlatform;
import com.evvalia.plugins.loader.interfaces.LoggingProvider;
import com.evvalia.plugins.platform.bukkit.resources.BukkitSerialization;
import com.evvalia.plugins.platform.bukkit.resources.BukkitVersion;
import com.evvalia.plugins.platform.bukkit.resources.items.exceptions.ItemBuilderException;
import com.evvalia.plugins.platform.bukkit.resources.menu.ItemMenu;
import com.evvalia.plugins.platform.bukkit.resources.strings.StringUtils;
import com.evvalia.plugins.platform.bukkit.resources.xseries.XEnchantment;
import com.evvalia.plugins.platform.bukkit.resources.xseries.XItemFlag;
import com.evvalia.plugins.platform.bukkit.resources.xseries.XMaterial;

import dev.lone.itemsadder.api.CustomStack;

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
import org.bukkit.OfflinePlayer;
import org.bukkit.block.Block;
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
	 * The stack every fluent method edits in place; getItem returns this same object.
	 */
	private ItemStack item;
	/**
	 * Set only by glow(true); glow(false) does not reset it.
	 */
	private boolean glow;

	/**
	 * Initialize with a generic url
	 * <p>
	 * Supports:
	 * MinecraftURLs && TextureBase64
	 */
	public ItemCreator(String url) {
		this(parse(url));
	}

	/**
	 * Initialize with a itemstack
	 * itemStack can be null;
	 */
	public ItemCreator(ItemStack item) {
		// A null stack becomes stone, so later meta edits have a stack to work on.
		this.item = item != null ? item : XMaterial.STONE.parseItem();
	}

	/**
	 * Initialize with a custom head
	 */
	public ItemCreator(CustomHead customHead) {
		this(customHead.buildHead());
	}

	/**
	 * Initialize with a mojang skin
	 */
	public ItemCreator(MojangSkin mojangSkin) {
		// A null skin yields a plain player head with no texture.
		this(mojangSkin != null ? new CustomHead(mojangSkin).buildHead() : XMaterial.PLAYER_HEAD.parseItem());
	}

	/**
	 * Initialize with a block
	 */
	public ItemCreator(Block block) {
		this(block.getType());
	}

	/**
	 * Initialize with a Minecraft material
	 */
	public ItemCreator(Material material) {
		this(XMaterial.matchXMaterial(material), 1, (short) 0, 0);
	}

	public ItemCreator(XMaterial material) {
		this(material, 1, (short) material.getData(), 0);
	}

	public ItemCreator(LMaterial material) {
		// Optional.get throws NoSuchElementException when the name has no XMaterial match.
		this(XMaterial.matchXMaterial(material.name()).get());
	}

	/**
	 * Initialize with a Player skull
	 */
	public ItemCreator(Player player) {
		item = XMaterial.PLAYER_HEAD.parseItem();
		SkullMeta skullMeta = (SkullMeta) item.getItemMeta();
		// The head is tied to the player's current name.
		skullMeta.setOwner(player.getName());
		item.setItemMeta(skullMeta);
	}

	/**
	 * Initialize with a Player skull
	 */
	public ItemCreator(OfflinePlayer player) {
		item = XMaterial.PLAYER_HEAD.parseItem();
		SkullMeta skullMeta = (SkullMeta) item.getItemMeta();
		skullMeta.setOwner(player.getName());
		item.setItemMeta(skullMeta);
	}

	public ItemCreator(XMaterial material, int amount, short durability, int customModelData) {
		// A null material, or one that does not parse on this server, falls back to stone; the
		// exception below fires only when stone itself cannot be parsed.
		@SuppressWarnings("ConstantConditions") Material parsedMaterial = material != null && material.parseMaterial() != null
				? material.parseMaterial() : XMaterial.STONE.parseMaterial();
		if (parsedMaterial == null) {
			throw new ItemBuilderException("Invalid material type in " + BukkitVersion.getBukkitVersion() + " = " + material);
		}
		item = new ItemStack(parsedMaterial, amount);
		// Durability and custom model data are applied only when positive, so zero leaves the
		// stack's defaults.
		if (durability > 0) {
			durability(durability);
		}
		if (customModelData > 0) {
			customModelData(customModelData);
		}
	}

	/**
	 * Initializes with a base64 or a minecraft url (textures.mincraft.net)
	 */
	private static ItemStack parse(String url) {
		ItemStack itemStack = null;
		try {
			// Tries the string as base64 first; any exception or a null first element falls
			// through to building a custom head from it.
			itemStack = BukkitSerialization.itemStackArrayFromBase64(url)[0];
			if (itemStack != null) return itemStack;
		} catch (Exception ignore) {}
		return new CustomHead(url).buildHead();
	}

	/**
	 * Supports:
	 * - Base64
	 * - Custom heads and custom skull By URL
	 * - Player names for their heads
	 * - Material
	 * <p>
	 * it can return null;
	 */
	@Deprecated
	public static ItemCreator ofMaterialAndData(String itemId) {
		return buildFrom(itemId);
	}

	public static ItemCreator buildFrom(String itemId) {
		// Returns null off Spigot or for null or empty input; every other failure yields a stone
		// item.
		if (!PluginPlatform.isSpigot()) return null;
		if (itemId == null || itemId.isEmpty()) return null;
		itemId = StringUtils.stripColor(itemId).trim(); // Remove espaços em branco do código
		ItemCreator item = null;
		LoggingProvider loggingProvider = EvvaLiaHolder.getInstance().getLoggingProvider();

		try {
			// ? [Base 64]
			try {
				// Base64 is tried first, so a serialized item wins over every other format.
				ItemStack itemStack = BukkitSerialization.itemStackArrayFromBase64(itemId)[0];
				if (itemStack != null) return new ItemCreator(itemStack);
			} catch (Exception ignore) {}

			// ? [Sha1]
			if (CustomHead.isTextureValue(itemId)) return new ItemCreator(new CustomHead(itemId).buildHead());


			// ? [ID:Data:CustomModelData]

			// Adiciona um data se não informado
			if (!itemId.contains(":")) itemId += ":0";
			String[] values = itemId.split(":");
			String primaryValue = values[0];

			if (primaryValue.equalsIgnoreCase("head")) {
				// Everything after the first colon, so "head:a:b" gives "a:b".
				String secondaryValue = itemId.substring(itemId.indexOf(':') + 1).trim();

				if (CustomHead.isTextureValue(secondaryValue))
					return new ItemCreator(new CustomHead(secondaryValue).buildHead());


				// Up to 32 characters is treated as a player name: an online player's head first,
				// then a cached skin, then a skin lookup that blocks this thread through join.
				if (secondaryValue.length() <= 32) {
					if (Bukkit.getPlayer(secondaryValue) != null)
						return new ItemCreator(Objects.requireNonNull(Bukkit.getPlayer(secondaryValue)));

					MojangSkin mojangSkin = MojangSkin.getFromCache(secondaryValue);
					if (mojangSkin == null)
						mojangSkin = MojangSkin.processSkinAsync(secondaryValue).join();

					return new ItemCreator(mojangSkin);
				}

				// Longer values go through the String constructor, which tries base64 and then a
				// custom head.
				return new ItemCreator(secondaryValue);
			} else {
				boolean itemsAdder = primaryValue.equalsIgnoreCase("itemsadder");
				if (itemsAdder) {
					String idItem = itemId.substring(itemId.indexOf(':') + 1).trim();
					// An id missing from the ItemsAdder registry is logged and replaced by stone.
					if (!CustomStack.isInRegistry(idItem)) {
						loggingProvider.severe("[ItemsAdder] Not found \"" + idItem + "\"");
						return new ItemCreator(Material.STONE);
					}
					CustomStack customStack = CustomStack.getInstance(idItem);
					// Cloned so later builder edits touch a copy, not the registry's stack.
					return new ItemCreator(customStack.getItemStack().clone());
				}

				// É Material
				int data = 0;
				int customData = 0;
				// For "WOOL:14:1001", data is 14 and customData 1001; a non-numeric part throws
				// NumberFormatException, which the outer catch turns into a logged stone item.
				if (values.length > 1 && values[1] != null  && !values[1].isEmpty()) data = Integer.parseInt(values[1]);
				if (values.length > 2 && values[2] != null && !values[2].isEmpty()) customData = Integer.parseInt(values[2]);
				boolean isNumeric = false;
				try {
					Integer.parseInt(primaryValue);
					isNumeric = true;
				} catch (NumberFormatException ignore) {}
				try {
					// A numeric first part is a legacy id; getMaterial then returns stone instead
					// of null when the id is unknown.
					if (isNumeric) {
						int id = Integer.parseInt(primaryValue);
						item = new ItemCreator(getMaterial(id));
					} else {
						item = MaterialHelper.buildByMaterialName(primaryValue);
					}
				} catch (Exception ignore) { item = null; }
				// An unknown name leaves item null, which is replaced by stone.
				if (item == null) return new ItemCreator(Material.STONE);
				if (data > 0) item.durability((short) data);
				if (customData > 0) item.customModelData(customData);
			}

			return item;
		} catch (Exception e) {
			e.printStackTrace();
			loggingProvider.severe("[Material] Unable to generate an item by '" + itemId + "' therefore it was replaced by a stone. (If you believe it's a bug, report it on our Discord)");
			return new ItemCreator(Material.STONE);
		}
	}


	/**
	 * Get a Material by id (1.8/1.12)
	 * or by name
	 */
	public static Material getMaterial(Object arg) {
		// Never returns null: an unmatched argument or any exception, including the
		// NullPointerException MaterialHelper throws for unknown names, gives stone.
		Material material = null;
		try {
			material = MaterialHelper.matchMaterial(arg);
			if (material != null) return material;
			else return Material.STONE;
		} catch (Exception e) {
			return Material.STONE;
		}
	}

	public ItemStack getItem() {
		return item;
	}

	public String toBase64() {
		return BukkitSerialization.itemStackArrayToBase64(new ItemStack[]{item});
	}

	public ItemCreator compose(Consumer<ItemStack> consumer) {
		consumer.accept(item);
		return this;
	}

	public ItemCreator composeMeta(Consumer<ItemMeta> consumer) {
		// ItemMeta is a copy, so it must be written back with setItemMeta for edits to stick.
		ItemMeta meta = item.getItemMeta();
		consumer.accept(meta);
		item.setItemMeta(meta);
		return this;
	}

	public boolean isGlow() {
		return glow;
	}

	public ItemCreator glow() {
		return glow(true);
	}

	public ItemCreator glow(boolean glow) {
		// glow(false) is a no-op and does not remove an existing glow.
		if (!glow) return this;

		composeMeta(meta -> {
			meta.addEnchant(XEnchantment.UNBREAKING.get(), 1, false);
			XItemFlag.HIDE_ENCHANTS.set(meta);
		});

		this.glow = true;
		return this;
	}

	public ItemCreator name(String name) {
		// The literal "nulo" in any case means no name and leaves the item unchanged.
		if (name == null || name.equalsIgnoreCase("nulo"))  return this;

		composeMeta(meta -> meta.setDisplayName(ChatColor.translateAlternateColorCodes('&', name)));
		return this;
	}

	public ItemCreator lore(List<String> lore) {
		// A first element of "nulo" skips the whole lore.
		if (lore == null || lore.isEmpty() || lore.get(0).equalsIgnoreCase("nulo")) return this;

		// Each entry is split on newlines, prefixed with grey and '&'-translated, so "a\nb"
		// becomes "§7a" and "§7b".
		List<String> formattedLore = lore.stream()
				.flatMap(string -> Arrays.stream(string.split("\\n"))) // Split '\n' création
				.map(string ->  "§7" + string) // Cores padrões em lores
				.map(string -> ChatColor.translateAlternateColorCodes('&', string))
				.collect(Collectors.toList());
		composeMeta(meta -> meta.setLore(formattedLore));

		return this;
	}

	public ItemCreator lore(String... lore) {
		return lore(Arrays.asList(lore));
	}

	public ItemCreator addLore(String... lore) {
		composeMeta(meta -> {
			List<String> newLore = meta.getLore();
			// Items without lore have no list yet
			if (newLore == null) newLore = new ArrayList<>();
			// Unlike lore, these lines get no default colour, newline split or '&' translation.
			newLore.addAll(Arrays.asList(lore));
			meta.setLore(newLore);
		});
		return this;
	}

	public ItemCreator amount(int amount) {
		compose(it -> it.setAmount(amount));
		return this;
	}

    public ItemCreator durability(short durability) {
        compose(it -> it.setDurability(durability));
		return this;
    }

	public ItemCreator addEnchantment(Enchantment enchantment, int level) {
		// Unsafe enchanting skips the usual level and item-type checks.
		compose(it -> it.addUnsafeEnchantment(enchantment, level));
		return this;
	}

	public ItemCreator addEnchantments(HashMap<Enchantment, Integer> enchantments) {
		compose(it -> it.addUnsafeEnchantments(enchantments));
		return this;
	}

	public ItemCreator addItemFlag(ItemFlag... itemflag) {
		composeMeta(meta -> meta.addItemFlags(itemflag));
		return this;
	}

	public ItemCreator skullOwner(String owner) {
		composeMeta(meta -> {
			// Throws ClassCastException when the item's meta is not a SkullMeta.
			SkullMeta skullMeta = (SkullMeta) meta;
			skullMeta.setOwner(owner);
		});
		return this;
	}

	/**
	 * This field is used in 1.14+, otherwise is ignored
	 */
	public ItemCreator customModelData(int id) {
		// From v1_9 on the setter is tried; a NoSuchMethodError from servers lacking it is
		// swallowed, leaving the item unchanged.
		if (BukkitVersion.getCurrentVersion().isNewerOrEqual(BukkitVersion.v1_9)) {
			try {
				composeMeta(meta -> meta.setCustomModelData(id));
			} catch (NoSuchMethodError ignore) {}
		}
		return this;
	}

	public ItemCreator setItemStack(ItemStack item) {
		this.item = item;
		return this;
	}

	@Deprecated
	public ItemStack toItemStack() {
		return item;
	}

	@Deprecated
	public ItemStack build() {
		return item;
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

	public ItemMenu toItemMenu(int slot) {
		// The menu item is created without an id.
		return new ItemMenu(null, slot, this);
	}

	public ItemMenu toItemMenu(String id, int slot) {
		return new ItemMenu(id, slot, this);
	}


}
