// Stand-in for the Geyser Cumulus API (not served here): only the members this project uses.
package org.geysermc.cumulus.response;

public interface SimpleFormResponse {
    int clickedButtonId();
}
