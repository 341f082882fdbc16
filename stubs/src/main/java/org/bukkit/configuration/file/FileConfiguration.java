// Stand-in for the Bukkit API (not served here): only the members this project uses.
package org.bukkit.configuration.file;

public abstract class FileConfiguration {
}
