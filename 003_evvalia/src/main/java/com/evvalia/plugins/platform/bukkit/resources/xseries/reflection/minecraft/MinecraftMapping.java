/*
 * Lists the three naming schemes a reflective name can be mapped from.
 */
package com.evvalia.plugins.platform.bukkit.resources.xseries.reflection.minecraft;

public enum MinecraftMapping {
    MOJANG, OBFUSCATED, SPIGOT
}
