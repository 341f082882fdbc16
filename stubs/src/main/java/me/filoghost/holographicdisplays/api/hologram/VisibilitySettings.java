// Stand-in for the HolographicDisplays API (not served here): only the members this project uses.
package me.filoghost.holographicdisplays.api.hologram;

public interface VisibilitySettings {
    void setGlobalVisibility(Visibility visibility);

    enum Visibility {
        VISIBLE
    }
}
