// Stand-in for the Bukkit API (not served here): only the members this project uses.
package org.bukkit;

public enum Material {
    STONE(1);

    private final int id;

    Material(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }
}
