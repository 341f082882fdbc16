package com.evvalia.products.leafpunish.platform.commons;

import static org.junit.jupiter.api.Assertions.assertSame;

import com.evvalia.core.platform.bukkit.StandInCore;
import com.evvalia.plugins.PluginInfo;
import com.evvalia.plugins.database.DatabaseType;
import com.evvalia.plugins.platform.bukkit.loader.BukkitLoader;

import org.junit.jupiter.api.Test;

class LeafPunishAPIHolderTest {

    @Test
    void theApiRegisteredByTheProductLeadsToItsPlatformLoader() {
        StandInCore core = StandInCore.start();
        new StandInCore.Loader(core, null) {
            public PluginInfo pluginInfo() {
                return new PluginInfo("LeafPunish", "leafpunish", DatabaseType.SQLite, false, true);
            }
        };
        LeafPunishAPI api = new LeafPunishAPI() {
            public String getName() { return "LeafPunish"; }
            public String getVersion() { return "1"; }
        };

        LeafPunishAPIHolder.init(api);

        assertSame(api, LeafPunishAPI.getApi());
        assertSame(core, api.<BukkitLoader>getInstance(BukkitLoader.class));
    }
}
