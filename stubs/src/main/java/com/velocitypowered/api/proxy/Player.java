// Stand-in for the Velocity API (not served here): only the members this project uses.
package com.velocitypowered.api.proxy;

import com.evvalia.plugins.platform.commons.resources.kyori.text.Component;
import com.velocitypowered.api.command.CommandSource;
import com.evvalia.plugins.platform.commons.resources.kyori.title.Title;
import java.net.InetSocketAddress;
import java.util.Optional;
import java.util.UUID;

public interface Player extends CommandSource {
    String getUsername();

    UUID getUniqueId();

    boolean isActive();

    InetSocketAddress getRemoteAddress();

    void spoofChatInput(String input);

    // The project passes its relocated adventure Component here (see TextInteract).
    void sendMessage(Component message);

    Optional<ServerConnection> getCurrentServer();

    void disconnect(Component reason);

    void sendActionBar(Component message);

    void showTitle(Title title);
}
