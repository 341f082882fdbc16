/*
 * Kinds of player interaction passed to an armor stand's click handler.
 */
package com.evvalia.plugins.platform.bukkit.resources.nms.entity.action;

public enum InteractType{
    LEFT_CLICK,
    RIGHT_CLICK,
    INTERACT
}
