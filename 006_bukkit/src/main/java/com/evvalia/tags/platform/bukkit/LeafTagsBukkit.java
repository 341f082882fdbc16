package com.evvalia.tags.platform.bukkit;

import com.evvalia.plugins.PluginInfo;
import com.evvalia.plugins.PluginLoader;
import com.evvalia.plugins.loader.interfaces.LoaderBootstrap;
import com.evvalia.plugins.platform.bukkit.loader.BukkitLoader;
import com.evvalia.tags.platform.bukkit.cache.CacheTag;
import com.evvalia.tags.platform.bukkit.chat.ClanListener;
import com.evvalia.tags.platform.bukkit.chat.PermissionListener;
import com.evvalia.tags.platform.bukkit.chat.TagPlayerListener;
import com.evvalia.tags.platform.bukkit.command.ClearTagCommand;
import com.evvalia.tags.platform.bukkit.command.TagCommand2;
import com.evvalia.tags.platform.bukkit.core.TagManager;
import com.evvalia.tags.platform.bukkit.tag.AbstractPlayerTag;

import org.bukkit.Bukkit;

/**
 * The tags plug-in on Bukkit: on enable it loads the tags through its TagManager, which registers
 * the tags API, then registers its listeners and commands.
 */
public final class LeafTagsBukkit implements LoaderBootstrap<BukkitLoader> {

    private static LeafTagsBukkit instance;
    private final BukkitLoader loader;

    public LeafTagsBukkit(BukkitLoader loader) {
        instance = this;
        this.loader = loader;
    }

    public static LeafTagsBukkit getInstance() {
        return instance;
    }

    public BukkitLoader getLoader() {
        return loader;
    }

    @Override
    public String getName() {
        return "LeafTags";
    }

    @Override
    public String getVersion() {
        return loader.getDescription().getVersion();
    }

    @Override
    public BukkitLoader getPlugin() {
        return loader;
    }

    @Override
    public PluginInfo pluginInfo() {
        return new PluginInfo("LeafTags", "leaftags", null, true, false);
    }

    @Override
    public void load() {
    }

    @Override
    public void enable() {
        PluginLoader<?> pluginLoader = loader.getBukkitPluginLoader();
        TagManager manager = new TagManager(pluginLoader) {
            @Override
            public boolean isPremium() {
                return pluginLoader.isPremium();
            }

            @Override
            public void setup() {
            }

            @Override
            public void reload() {
            }

            /** No entity tag stands in the sources, and nothing asks for one. */
            @Override
            public AbstractPlayerTag createEntity(boolean value, boolean id, CacheTag group, String suffix, String group2, String prefix, String suffix2) {
                return null;
            }
        };
        Bukkit.getPluginManager().registerEvents(new TagPlayerListener(manager), loader);
        if (Bukkit.getPluginManager().isPluginEnabled("SimpleClans"))
            pluginLoader.registerEvents(ClanListener.class);
        if (Bukkit.getPluginManager().isPluginEnabled("PermissionsEx"))
            pluginLoader.registerEvents(PermissionListener.class);
        pluginLoader.registerCommand(TagCommand2.class, ClearTagCommand.class);
    }

    @Override
    public void disable() {
    }

    @Override
    public void reload() {
        TagManager.getInstance().loadConfigs();
    }
}
