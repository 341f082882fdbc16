// Stand-in for the HolographicDisplays API (not served here): only the members this project uses.
package me.filoghost.holographicdisplays.api.hologram;

import me.filoghost.holographicdisplays.api.hologram.line.TextHologramLine;

public interface HologramLines {
    TextHologramLine appendText(String text);
}
