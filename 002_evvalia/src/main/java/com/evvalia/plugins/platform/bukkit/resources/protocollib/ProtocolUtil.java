/*
 * Reads a player's client protocol number from ProtocolLib's shared protocol manager, and offers a
 * check on that number.
 */
package com.evvalia.plugins.platform.bukkit.resources.protocollib;

import com.comphenix.protocol.ProtocolLibrary;
import com.comphenix.protocol.ProtocolManager;

import org.bukkit.entity.Player;

public class ProtocolUtil {

	public static int getProtocolVersion(Player player) {
		ProtocolManager manager = ProtocolLibrary.getProtocolManager();
		return manager.getProtocolVersion(player);
	}

	public static boolean isAbove1_8(Player player) {
		int protocol = getProtocolVersion(player);
		// Only numbers strictly greater than 47 return true, so 47 itself gives false.
		return protocol > 47;
	}
}
