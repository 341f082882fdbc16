// Stand-in for the Velocity API (not served here): only the members this project uses.
package com.velocitypowered.api.command;

import java.util.List;

public interface SimpleCommand extends Command {
    void execute(Invocation invocation);

    List<String> suggest(Invocation invocation);

    interface Invocation {
        CommandSource source();

        String[] arguments();
    }
}
