package com.evvalia.plugins.platform.bukkit.resources.items;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.evvalia.core.platform.bukkit.StandInCore;

import dev.lone.itemsadder.api.CustomStack;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.SkullMeta;
import org.junit.jupiter.api.Test;

class ItemCreatorTest {

    @Test
    void anItemIsBuiltFromEachForm() {
        StandInCore.start();
        StandInCore.SERVER.handle("join gina");
        new CustomStack("shop:coin", new ItemStack(Material.STONE, 3));
        String base64 = new ItemCreator(new ItemStack(Material.STONE, 7)).toBase64();
        String skin = "http://textures.minecraft.net/texture/5e1d";
        String texture = Base64.getEncoder().encodeToString(("{\"textures\":{\"SKIN\":{\"url\":\"" + skin + "\"}}}").getBytes(StandardCharsets.UTF_8));

        assertEquals(7, ItemCreator.buildFrom(base64).getItem().getAmount());
        assertEquals(2, ItemCreator.buildFrom("&astone:2").getItem().getDurability());
        assertEquals(Material.STONE, ItemCreator.buildFrom("1").getItem().getType());
        assertEquals(3, ItemCreator.buildFrom("itemsadder:shop:coin").getItem().getAmount());
        assertEquals(Material.STONE, ItemCreator.buildFrom("itemsadder:shop:none").getItem().getType());
        assertEquals("gina", ((SkullMeta) ItemCreator.buildFrom("head:gina").getItem().getItemMeta()).getOwner());
        ItemStack head = ItemCreator.buildFrom("head:" + texture).getItem();
        assertEquals(Material.SKULL_ITEM, head.getType());
        assertEquals(skin, ((SkullMeta) head.getItemMeta()).getOwnerProfile().getTextures().getSkin().toString());
    }
}
