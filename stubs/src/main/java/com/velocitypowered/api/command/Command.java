// Stand-in for the Velocity API (not served here): only the members this project uses.
package com.velocitypowered.api.command;

public interface Command {
}
