// Stand-in for the Spigot API (not served here): only the members this project uses.
package org.spigotmc;

public class SpigotConfig {
    public static boolean bungee;
}
