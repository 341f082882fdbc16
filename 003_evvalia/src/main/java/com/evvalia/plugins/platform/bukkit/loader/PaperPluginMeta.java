/*
 * Supplies a Paper PluginMeta whose name, main class and version come from the constructor; every
 * other field is a constant. Each list getter builds a new list per call, so callers do not share
 * one instance. BukkitMemoryLoader creates one of these on each getPluginMeta call.
 */
package com.evvalia.plugins.platform.bukkit.loader;

import io.papermc.paper.plugin.configuration.PluginMeta;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.bukkit.permissions.Permission;
import org.bukkit.permissions.PermissionDefault;
import org.bukkit.plugin.PluginLoadOrder;
import org.jspecify.annotations.Nullable;

public class PaperPluginMeta implements PluginMeta {

    private final String pluginName;
    private final String mainClass;
    private final String version;

    public PaperPluginMeta(String pluginName, String mainClass, String version) {
        this.pluginName = pluginName;
        this.mainClass = mainClass;
        this.version = version;
    }

    @Override
    public String getName() {
        return pluginName;
    }

    @Override
    public String getMainClass() {
        return mainClass;
    }

    @Override
    public PluginLoadOrder getLoadOrder() {
        // Returns POSTWORLD, so the plugin is enabled after the worlds load.
        return PluginLoadOrder.POSTWORLD;
    }

    @Override
    public String getVersion() {
        return version;
    }

    @Override
    public @Nullable String getLoggerPrefix() {
        // An empty prefix rather than null.
        return "";
    }

    @Override
    public List<String> getPluginDependencies() {
        // Each call returns a new list naming EvvaLia and PlaceholderAPI as hard dependencies.
        return Arrays.asList("EvvaLia", "PlaceholderAPI");
    }

    @Override
    public List<String> getPluginSoftDependencies() {
        // A new empty ArrayList on each call, so callers may add to it without affecting other
        // calls.
        return new ArrayList<>();
    }

    @Override
    public List<String> getLoadBeforePlugins() {
        return new ArrayList<>();
    }

    @Override
    public List<String> getProvidedPlugins() {
        return new ArrayList<>();
    }

    @Override
    public List<String> getAuthors() {
        // singletonList is immutable, unlike the other list getters.
        return Collections.singletonList("ExampleAuthor");
    }

    @Override
    public List<String> getContributors() {
        return new ArrayList<>();
    }

    @Override
    public @Nullable String getDescription() {
        return "";
    }

    @Override
    public @Nullable String getWebsite() {
        return "www.plugins.example";
    }

    @Override
    public List<Permission> getPermissions() {
        return new ArrayList<>();
    }

    @Override
    public PermissionDefault getPermissionDefault() {
        // With TRUE, permissions declared without their own default are granted to everyone.
        return PermissionDefault.TRUE;
    }

    @Override
    public @Nullable String getAPIVersion() {
        // Declares the Bukkit API version as the fixed string "1.13".
        return "1.13";
    }
}
