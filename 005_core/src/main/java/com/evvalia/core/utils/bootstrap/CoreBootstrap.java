package com.evvalia.core.utils.bootstrap;

import com.evvalia.core.utils.database.EncryptedDatabaseManager;
import com.evvalia.plugins.PluginLoader;

public class CoreBootstrap {

    public static void start(PluginLoader loader) {
        try {
            if (!loader.isCore()) {
                return;
            }

            EncryptedDatabaseManager.load();
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    // Rethrows any throwable without wrapping it or declaring it.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

}
