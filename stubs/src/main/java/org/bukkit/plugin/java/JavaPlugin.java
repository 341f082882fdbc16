// Stand-in for the Bukkit API (not served here): only the members this project uses.
package org.bukkit.plugin.java;

import org.bukkit.plugin.Plugin;

public abstract class JavaPlugin implements Plugin {
}
