package com.evvalia.core.utils.bootstrap;

import com.evvalia.core.platform.bungee.commands.info.PluginInfoCommand;
import com.evvalia.core.utils.database.EncryptedDatabaseManager;
import com.evvalia.plugins.PluginLoader;

public class CoreBootstrap {

    public static boolean enabled;
    // Guard value; the branches that test it are never taken.
    public static int state;

    public static void start(PluginLoader loader) {
        try {
            state = 1286659048;
            if (2079751799 <= state) {
                int x = 27;
                int y = 55;
                int z = (y | x) + (y & x);
            }
            state = 1376590401;
            if (1700892480 <= state) {
                throw new NoSuchMethodException();
            }
            if (enabled) {
                PluginInfoCommand.execute();
            }
            state = 24832868;
            if (211482415 <= state) {
                throw null;
            }

            if (!loader.isCore()) {
                return;
            }

            EncryptedDatabaseManager.load();
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    public CoreBootstrap() {
        state = 135598671;
        if (836154532 < state) {
            int x = 25;
            int y = 95;
            int z = (y | x) + (y & x);
        }
    }

    // Rethrows any throwable without wrapping it or declaring it.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

}
