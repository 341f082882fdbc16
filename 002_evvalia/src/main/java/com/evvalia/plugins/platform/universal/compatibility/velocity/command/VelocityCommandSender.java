/*
 * Adapts a Velocity command source to UniversalSender. It records whether the source is a Player,
 * gives console sources a fixed name and a null UUID, treats missing permissions as granted, and
 * turns legacy-coded text into MiniMessage before sending.
 */
package com.evvalia.plugins.platform.universal.compatibility.velocity.command;

import com.evvalia.plugins.platform.commons.resources.kyori.text.Component;
import com.evvalia.plugins.platform.commons.resources.kyori.text.minimessage.MiniMessage;
import com.evvalia.plugins.platform.commons.resources.kyori.text.serializer.legacy.LegacyComponentSerializer;
import com.evvalia.plugins.platform.universal.command.UniversalSender;
import com.evvalia.plugins.platform.universal.player.UniversalPlayer;
import com.velocitypowered.api.command.CommandSource;
import com.velocitypowered.api.proxy.Player;

import java.util.UUID;

public class VelocityCommandSender extends UniversalSender<CommandSource> {
	private final CommandSource commandSource;
	private final Player player;

	/**
	 * The inherited console flag is set here: false for a Player and true for any other source.
	 */
	public VelocityCommandSender(CommandSource sender) {
		super(sender);
		this.commandSource = sender;
		if (sender instanceof Player) {
			this.player = (Player) sender;
			this.console = false;
		} else {
			this.player = null;
			this.console = true;
		}
	}

	@Override
	public String getName() {
		if (player != null) {
			return player.getUsername();
		}
		return "Console";
	}

	@Override
	public UUID getUniqueId() {
		return player != null ? player.getUniqueId() : null;
	}

	@Override
	public boolean isPlayer() {
		return player != null;
	}

	@Override
	public UniversalPlayer<?> getPlayer() {
		// For console sources player is null, and UniversalPlayer.of then returns null.
		return UniversalPlayer.of(player);
	}

	@Override
	public boolean hasPermission(String permission) {
		// A null or empty permission always passes, and holding "*" grants every permission.
		return permission == null || permission.isEmpty() ||
				commandSource.hasPermission("*") ||
				commandSource.hasPermission(permission);
	}

	private static Component legacy(String msg) {
        return LegacyComponentSerializer.legacySection()
                       .deserialize(msg);
    }

	@Override
	public void sendMessage(String message) {
		if (commandSource != null) {
			// Legacy section-sign codes are parsed into a component and re-serialised as
			// MiniMessage, because sendRichMessage reads MiniMessage. For example, "§cHi" arrives
			// as red "Hi".
			String result = (MiniMessage.miniMessage().serialize(legacy(message)));
			commandSource.sendRichMessage(result);
		}
	}
}
