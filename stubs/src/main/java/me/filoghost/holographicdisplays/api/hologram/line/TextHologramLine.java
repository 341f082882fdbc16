// Stand-in for the HolographicDisplays API (not served here): only the members this project uses.
package me.filoghost.holographicdisplays.api.hologram.line;

public interface TextHologramLine {
    String getText();
}
