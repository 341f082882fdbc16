/*
 * Loads tag categories, tag definitions and custom suffixes from YAML into in-memory lists, and
 * drives the periodic Bukkit tasks that refresh and animate them. The constructor registers a
 * static singleton, builds the database and animator, runs loadConfigs, then publishes a TagsAPI
 * wrapper. loadConfigs rebuilds every list in a fixed order, calling the abstract reload and setup
 * hooks, then sorts the tags and (re)schedules timers. Lookups by name go through findTag,
 * findCustomSuffix and findCategory, which fall back to the last entry of their list when asked
 * to. Subclasses supply the premium check, the setup and reload hooks, and player tag creation.
 */
package com.evvalia.tags.platform.bukkit.core;

import com.evvalia.plugins.PluginConfig;
import com.evvalia.plugins.PluginLoader;
import com.evvalia.plugins.platform.bukkit.loader.BukkitLoaderInterface;
import com.evvalia.plugins.platform.commons.resources.caffeine.cache.Cache;
import com.evvalia.plugins.resources.org.simpleyaml.configuration.ConfigurationSection;
import com.evvalia.plugins.resources.org.simpleyaml.configuration.file.YamlConfiguration;
import com.evvalia.products.leaftags.platform.bukkit.LeafTagsAPIHolder;
import com.evvalia.products.leaftags.platform.bukkit.objects.CustomSuffix;
import com.evvalia.products.leaftags.platform.bukkit.objects.Tag;
import com.evvalia.tags.platform.bukkit.api.TagsAPI;
import com.evvalia.tags.platform.bukkit.cache.CacheTag;
import com.evvalia.tags.platform.bukkit.cache.handler.NametagHandler;
import com.evvalia.tags.platform.bukkit.chat.TagPlayerListener;
import com.evvalia.tags.platform.bukkit.config.TagsSettings;
import com.evvalia.tags.platform.bukkit.database.TagDatabase;
import com.evvalia.tags.platform.bukkit.visual.BukkitConfiguredTag;
import com.evvalia.tags.platform.bukkit.visual.BukkitTag;
import com.evvalia.tags.platform.bukkit.visual.BukkitTagOptions;
import com.evvalia.tags.platform.bukkit.visual.TagAcquisitionEntry;
import com.evvalia.tags.platform.bukkit.visual.TagCategoryData;
import com.evvalia.tags.platform.bukkit.visual.TagSuffix;
import com.evvalia.tags.platform.bukkit.visual.TagTab;
import com.evvalia.tags.platform.bukkit.tag.AbstractPlayerTag;

import java.io.File;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

public abstract class TagManager {

    /**
     * Set as the first step of the constructor, so the static getters already return this manager
     * while loadConfigs and onInit run.
     */
    private static TagManager instance;
    private BukkitLoaderInterface bukkitLoader;
    private final PluginLoader<?> pluginLoader;
    private final TagDatabase database;
    private ConfigLoader tagConfig;
    private TagAnimator tagAnimator;
    private PlayerTags tagGroups;
    private final List<TagCategoryData> categories = new ArrayList<>();
    private final List<Tag> tags = new ArrayList<>();
    private final List<CustomSuffix> customSuffixes = new ArrayList<>();
    /**
     * Each task id uses -1 to mean no timer is scheduled, and loadConfigs checks it before
     * cancelling or scheduling a timer.
     */
    private int tagTaskId = -1;
    private int animationTaskId = -1;
    private int positionTaskId = -1;
    private int nametagTaskId = -1;
    private int mountTaskId = -1;
    /**
     * Premium features run only when this flag and the subclass's isPremium() are both true, as
     * isPremiumActive shows.
     */
    public static boolean premiumEnabled;

    /**
     * The animator must exist before loadConfigs, because loadConfigs clears its animation cache
     * first. The API holder is initialised only after the lists are filled, and onInit runs last.
     */
    public TagManager(PluginLoader<?> loader) {
        instance = this;
        this.bukkitLoader = loader.getPlatformLoader(BukkitLoaderInterface.class);
        this.pluginLoader = loader;
        this.database = new TagDatabase(this);
        this.tagAnimator = new TagAnimator(this);
        this.loadConfigs();
        LeafTagsAPIHolder.init(new TagsAPI(this));
        onInit();
    }

    public static boolean isPremiumActive() {
        return instance.isPremium() && premiumEnabled;
    }

    public static TagManager getInstance() {
        return instance;
    }

    public PluginLoader<?> getPluginLoader() {
        return pluginLoader;
    }

    public TagAnimator getTagAnimator() {
        return tagAnimator;
    }

    public PlayerTags getTagGroups() {
        return tagGroups;
    }

    public TagDatabase getNametagManager() {
        return database;
    }

    /**
     * Walks the tags in list order and returns the first one the player has permission for, so
     * after sorting by position the lowest position wins. It falls back to the default tag, which
     * is null when no tags are loaded.
     */
    public Tag getMaxTag(Player player) {
        for (Tag tag : tags) {
            if (tag.hasPermission(player))
                return tag;
        }
        return getDefaultTag();
    }

    public List<Tag> getTags() {
        return tags;
    }

    public Tag findTag(String value) {
        if (value == null)
            return null;

        return tags.stream().filter(tag -> tag.matchs(value)).findFirst().orElse(null);
    }

    /**
     * A null value returns null whatever bypass is. Otherwise, when nothing matches, bypass true
     * gives null and bypass false gives the default tag.
     */
    public Tag findTagOrDefault(String value, boolean bypass) {
        if (value == null)
            return null;

        return tags.stream().filter(tag -> tag.matchs(value)).findFirst().orElse(bypass ? null : getDefaultTag());
    }

    /*
     * The last tag in the list is the default one.
     */
    public Tag getDefaultTag() {
        // This returns null if no tags were loaded. After sortTags the default is the tag with the
        // highest position.
        return tags.isEmpty() ? null : tags.get(tags.size() - 1);
    }

    public List<CustomSuffix> getCustomSuffixes() {
        return customSuffixes;
    }

    public CustomSuffix findCustomSuffix(String value) {
        if (value == null)
            return null;

        return customSuffixes.stream().filter(suffix -> suffix.matchs(value)).findFirst().orElse(null);
    }

    /**
     * Asks the plugin loader for the platform loader on each call, while scheduleTask uses the
     * instance captured in the constructor.
     */
    public BukkitLoaderInterface getBukkitLoader() {
        return pluginLoader.getPlatformLoader(BukkitLoaderInterface.class);
    }

    public void onInit() {
    }

    public abstract boolean isPremium();

    public YamlConfiguration getPrefixConfig() {
        return tagConfig.config;
    }

    /**
     * Writes the in-memory prefix YAML to plugins/<plugin name>/prefixes/<fileName>, relative to
     * the working directory, and creates the folder first if it is absent. Any exception is
     * printed and reported as false rather than thrown.
     */
    public boolean savePrefixes() {
        try {
            File directory = new File("plugins/" + pluginLoader.getName() + "/prefixes");
            if (!directory.exists())
                directory.mkdirs();

            File configFile = new File("plugins/" + pluginLoader.getName() + "/prefixes/" + tagConfig.fileName);
            tagConfig.config.save(configFile);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public void loadConfigs() {
        BukkitLoaderInterface plugin = getBukkitLoader();
        // Reloading replaces the prefix config object, and the lists below are cleared so that
        // repeated calls rebuild them rather than append duplicates.
        tagConfig = ConfigLoader.load();

        tagAnimator.getAnimationCache().clear();
        categories.clear();
        tags.clear();
        customSuffixes.clear();

        PluginConfig config = pluginLoader.getDefaultConfig();
        this.tagGroups = new PlayerTags(this, config);

        // Each top-level key of categories.yml becomes a category id, with name, color and display
        // read from its section.
        for (String path : pluginLoader.getConfig("categories.yml").getKeys(false)) {
            ConfigurationSection section = pluginLoader.getConfig("categories.yml").getConfigurationSection(path);
            String name = section.getString("name");
            String color = section.getString("color");
            String displayName = section.getString("display");

            TagCategoryData category = new TagCategoryData(path, name, color, displayName);
            categories.add(category);
        }

        // Guarantees at least one category, so getFallbackCategory never indexes an empty list
        // once this point is reached.
        if (categories.isEmpty())
            categories.add(new TagCategoryData("default", "Padrão", "§7", "§7Padrão"));

        // The subclass reload hook runs after categories exist but before any tag or suffix is
        // built.
        reload();

        // Keys are taken from the config the plugin loader holds for the prefix file, but every
        // value is read from tagConfig.config.
        for (String path : pluginLoader.getConfig("prefixes/" + tagConfig.fileName).getKeys(false)) {
            pluginLoader.getLoggingProvider().debug("Preparando a tag \"" + path + "\"");

            YamlConfiguration config2 = tagConfig.config;
            // A missing purchase price reads as -1 and a missing obtainable flag as false.
            TagAcquisitionEntry acquisitionEntry = new TagAcquisitionEntry(
                    config2.getDouble(path + ".acquisition.purchase", -1D),
                    config2.getBoolean(path + ".acquisition.obtainable", false)
            );
            // The category goes through findCategory with bypass false, so an unknown or blank
            // category falls back to the last category. The icon defaults to name_tag, and
            // playerGlow is forced false unless isPremium() is true.
            BukkitTagOptions options = new BukkitTagOptions(
                    (config2.contains(path + ".options.icon") ? config2.getString(path + ".options.icon") : "name_tag"),
                    findCategory(config2.getString(path + ".options.category"), false),
                    config2.getInt(path + ".options.position"),
                    config2.getBoolean(path + ".options.visible"),
                    (isPremium() && config2.contains(path + ".options.playerGlow") ? config2.getBoolean(path + ".options.playerGlow") : false),
                    (config2.contains(path + ".options.customSuffix") ? config2.getBoolean(path + ".options.customSuffix") : false),
                    config2.getString(path + ".options.permission"),
                    (config2.contains(path + ".options.description") ? config2.getStringList(path + ".options.description") : null),
                    config2.getStringList(path + ".options.aliases")
            );

            TagTab tagTab = new TagTab(
                    config2.getString(path + ".visual.tablistPrefix"),
                    config2.getString(path + ".visual.tablistSuffix")
            );
            // aboveName and belowName stay null unless the subclass is premium. glowColor and
            // selfPrefix are null when absent.
            BukkitConfiguredTag configuredTag = new BukkitConfiguredTag(
                    config2.getString(path + ".visual.name"),
                    config2.getString(path + ".visual.color"),
                    config2.getString(path + ".visual.prefix"),
                    config2.getString(path + ".visual.suffix"),
                    config2.getString(path + ".visual.preset"),
                    (isPremium() && config2.contains(path + ".visual.aboveName") ? config2.getString(path + ".visual.aboveName") : null),
                    (isPremium() && config2.contains(path + ".visual.belowName") ? config2.getString(path + ".visual.belowName") : null),
                    (config2.contains(path + ".visual.glowColor") ? config2.getString(path + ".visual.glowColor") : null),
                    (config2.contains(path + ".visual.selfPrefix") ? config2.getString(path + ".visual.selfPrefix") : null),
                    tagTab
            );

            BukkitTag tag = new BukkitTag(path, acquisitionEntry, options, configuredTag);
            pluginLoader.getLoggingProvider().debug("Tag \"" + path + "\" registrada!");
            tags.add(tag);
        }

        // Each top-level key of suffixes.yml becomes one suffix, with its icon defaulting to
        // name_tag.
        PluginConfig<?> config1 = pluginLoader.getConfig("suffixes.yml");
        for (String path : config1.getKeys(false)) {
            TagSuffix suffix = new TagSuffix(
                    path,
                    config1.getString(path + ".name"),
                    config1.contains(path + ".icon") ? config1.getString(path + ".icon") : "name_tag",
                    config1.getString(path + ".preset"),
                    config1.getString(path + ".suffix"),
                    config1.getString(path + ".permission")
            );

            customSuffixes.add(suffix);
        }
        // Adds a built-in suffix with id "none" only when the file did not define a suffix
        // matching "none".
        if (findCustomSuffix("none") == null)
            customSuffixes.add(new TagSuffix("none", "Nenhum", "name_tag", "§fNenhum", "", ""));

        // Copies the update toggles into static fields of the listener, so they take effect for
        // all listeners on each reload.
        TagPlayerListener.worldChangeEnabled = config.getBoolean("updates.on-world-change");
        TagPlayerListener.permissionRefresh = config.getBoolean("updates.on-group-change");

        // setup runs once all three lists are filled, and before sorting, so anything it adds is
        // sorted too.
        setup();

        // Sorting must come before the next lines pick the default tag, since the default is
        // simply the last element.
        this.sortTags();

        // The update timer is cancelled on every call and rescheduled below, so reloading never
        // leaves two copies running.
        if (tagTaskId != -1) {
            Bukkit.getScheduler().cancelTask(tagTaskId);
            tagTaskId = -1;
        }

        // The default tag's permission is cleared so it stays available without a permission node.
        // The cast assumes every loaded tag is a BukkitTag.
        BukkitTag bukkitTag = (BukkitTag) getDefaultTag();
        if (bukkitTag != null) {
            pluginLoader.getLoggingProvider().debug("Tag \"" + bukkitTag.getId() + "\" teve sua permissão anulada por ser padrão.");
            ((BukkitTagOptions) bukkitTag.getOptions()).setPermission(null);
        }

        TagsSettings.load(this, config);

        // Seconds are turned into ticks at 20 per second, for example 5 gives a period of 100
        // ticks. The first run waits 100 ticks, and zero or a negative value schedules nothing.
        int seconds = config.getInt("updates.seconds-to-update");
        if (seconds > 0)
            tagTaskId = Bukkit.getScheduler().runTaskTimer(plugin, () -> {
                tagAnimator.updateAll();
            }, 100, seconds * 20L).getTaskId();

        // The mount timer is cancelled on every reload and, for premium, recreated below. The
        // nametag, animation and position timers are created only if not already running, so they
        // persist across reloads.
        if (mountTaskId != -1) {
            Bukkit.getScheduler().cancelTask(mountTaskId);
            mountTaskId = -1;
        }

        if (isPremium()) {
            // Refreshes each handler's display every 5 ticks after a 20-tick delay. Errors are
            // only logged, which keeps the timer alive.
            if (nametagTaskId == -1) {
                nametagTaskId = Bukkit.getScheduler().runTaskTimer(plugin, () -> {
                    try {
                        for (NametagHandler handler : NametagHandler.getAllHandlers()) {
                            if (handler.getTagDisplay() != null)
                                handler.getTagDisplay().update();
                        }
                    } catch (Exception e) {
                        pluginLoader.getLoggingProvider().debug("§cErro ao update holograms: " + e.getMessage());
                    }
                }, 20, 5).getTaskId();
            }

            // The animator runs every tick. A failure to schedule is logged and leaves the id at
            // -1, so the next reload tries again.
            if (animationTaskId == -1) {
                try {
                    animationTaskId = Bukkit.getScheduler().runTaskTimer(plugin, () -> {
                        try {
                            if (tagAnimator != null)
                                tagAnimator.animate();
                        } catch (Exception e) {
                            pluginLoader.getLoggingProvider().debug("§cErro ao animar tags: " + e.getMessage());
                        }
                    }, 20, 1).getTaskId();
                } catch (Exception e) {
                    pluginLoader.getLoggingProvider().debug("§cFalha na criação de task de animação: " + e.getMessage());
                }
            }

            // Every 20 ticks, calls cleanup on each cached player tag whose isHidden() returns
            // true and skips null entries.
            if (mountTaskId == -1) {
                mountTaskId = scheduleTask(() -> {
                    try {
                        for (AbstractPlayerTag playerTag : AbstractPlayerTag.cache.asMap().values()) {
                            if (playerTag == null || !playerTag.isHidden())
                                continue;

                            playerTag.cleanup();
                        }
                    } catch (Exception e) {
                        pluginLoader.getLoggingProvider().debug("§cErro ao update mount: " + e.getMessage());
                    }
                }, 20, 20);
            }

            // Every tick, switches hidden player tags to sneaking when pvpOnly is set and to
            // glowing otherwise. A null cache ends the run early.
            if (positionTaskId == -1) {
                try {
                    positionTaskId = scheduleTask(() -> {
                        try {
                            Cache<?, AbstractPlayerTag> cache = AbstractPlayerTag.cache;
                            if (cache == null)
                                return;

                            cache.asMap().values().forEach(playerTag -> {
                                if (playerTag == null || !playerTag.isHidden())
                                    return;

                                if (TagsSettings.pvpOnly)
                                    playerTag.setSneaking(true);
                                else playerTag.setGlowing(true);
                            });
                        } catch (Exception e) {
                            pluginLoader.getLoggingProvider().debug("§cFalha ao atualizar posições dos hologramas: " + e.getMessage());
                        }
                    }, 20, 1);
                } catch (Exception e) {
                    pluginLoader.getLoggingProvider().debug("§cFalha na criação de task de posições de hologramas: " + e.getMessage());
                }
            }
        }
    }

    /**
     * Only runs when options.organize-by-position is true, otherwise file order is kept. List.sort
     * is stable, so tags with equal positions keep their file order. For example, positions 3, 1,
     * 2 become 1, 2, 3, and the tag at position 3 becomes the default.
     */
    public void sortTags() {
        PluginConfig config = pluginLoader.getDefaultConfig();
        if (config.getBoolean("options.organize-by-position"))
            tags.sort(Comparator.comparingInt(tag -> tag.getOptions().getPosition()));
    }

    /**
     * Matches id, name or display name without regard to case, and returns the first category that
     * matches. When nothing matches, or the value is null or empty, bypass decides between null
     * and the fallback category.
     */
    public TagCategoryData findCategory(String value, boolean bypass) {
        if (value == null || value.isEmpty()) {
            return bypass ? null : getFallbackCategory();
        }

        for (TagCategoryData category : categories) {
            if ((category.getId().equalsIgnoreCase(value)) || (category.getName().equalsIgnoreCase(value)) || (category.getDisplayName().equalsIgnoreCase(value)))
                return category;
        }

        return bypass ? null : getFallbackCategory();
    }

    /*
     * The last category in the list is used when none matches.
     */
    public TagCategoryData getFallbackCategory() {
        // Throws if the category list is empty. loadConfigs adds a default category before any tag
        // lookup, which keeps the list non-empty.
        return categories.get(categories.size() - 1);
    }

    public abstract void setup();

    public abstract void reload();

    public void save() {
        savePrefixes();
    }

    public List<TagCategoryData> getCategories() {
        return categories;
    }

    public abstract AbstractPlayerTag createEntity(boolean value, boolean id, CacheTag group, String suffix, String group2, String prefix, String suffix2);

    /**
     * Schedules a repeating sync task on the plugin instance captured in the constructor and
     * returns its id, which the caller stores for later cancellation.
     */
    private int scheduleTask(Runnable runnable, long delay, long period) {
        return Bukkit.getScheduler().runTaskTimer(bukkitLoader, runnable, delay, period).getTaskId();
    }
}
