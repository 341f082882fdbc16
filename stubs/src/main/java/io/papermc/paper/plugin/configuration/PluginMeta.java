// Stand-in for the Paper API (not served here): only the members this project uses.
package io.papermc.paper.plugin.configuration;

import java.util.List;
import org.bukkit.permissions.Permission;
import org.bukkit.permissions.PermissionDefault;
import org.bukkit.plugin.PluginLoadOrder;

public interface PluginMeta {
    String getName();

    String getMainClass();

    PluginLoadOrder getLoadOrder();

    String getVersion();

    String getLoggerPrefix();

    List<String> getPluginDependencies();

    List<String> getPluginSoftDependencies();

    List<String> getLoadBeforePlugins();

    List<String> getProvidedPlugins();

    List<String> getAuthors();

    List<String> getContributors();

    String getDescription();

    String getWebsite();

    List<Permission> getPermissions();

    PermissionDefault getPermissionDefault();

    String getAPIVersion();
}
