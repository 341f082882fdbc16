package com.evvalia.plugins.platform.bukkit.resources.items;

import com.evvalia.plugins.platform.bukkit.resources.xseries.XMaterial;

import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.bukkit.Bukkit;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.SkullMeta;
import org.bukkit.profile.PlayerProfile;

/**
 * A player head showing a skin, given as a Base64 texture value, a skin address, or a texture id.
 */
public class CustomHead {

    private static final Pattern SKIN_URL = Pattern.compile("\"url\"\\s*:\\s*\"([^\"]+)\"");
    private final String texture;

    public CustomHead(String texture) {
        this.texture = texture;
    }

    public CustomHead(MojangSkin skin) {
        this(skin.getTextureBase64());
    }

    /**
     * Whether the text is a Base64 texture value, the form Mojang gives skins in.
     */
    public static boolean isTextureValue(String value) {
        try {
            return new String(Base64.getDecoder().decode(value), StandardCharsets.UTF_8).contains("\"textures\"");
        } catch (IllegalArgumentException e) {
            return false;
        }
    }

    public ItemStack buildHead() {
        ItemStack head = XMaterial.PLAYER_HEAD.parseItem();
        String skinUrl = texture;
        if (isTextureValue(texture)) {
            Matcher matcher = SKIN_URL.matcher(new String(Base64.getDecoder().decode(texture), StandardCharsets.UTF_8));
            if (!matcher.find()) return head;
            skinUrl = matcher.group(1);
        } else if (!texture.startsWith("http")) {
            skinUrl = "http://textures.minecraft.net/texture/" + texture;
        }
        try {
            PlayerProfile profile = Bukkit.createPlayerProfile(UUID.nameUUIDFromBytes(skinUrl.getBytes(StandardCharsets.UTF_8)));
            profile.getTextures().setSkin(new URL(skinUrl));
            SkullMeta meta = (SkullMeta) head.getItemMeta();
            meta.setOwnerProfile(profile);
            head.setItemMeta(meta);
        } catch (MalformedURLException ignored) {
        }
        return head;
    }
}
