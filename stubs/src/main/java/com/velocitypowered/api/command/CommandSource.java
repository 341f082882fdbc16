// Stand-in for the Velocity API (not served here): only the members this project uses.
package com.velocitypowered.api.command;

import net.kyori.adventure.audience.Audience;

public interface CommandSource extends Audience {
    boolean hasPermission(String permission);

    void sendRichMessage(String message);
}
