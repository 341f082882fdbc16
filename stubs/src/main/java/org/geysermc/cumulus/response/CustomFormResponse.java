// Stand-in for the Geyser Cumulus API (not served here): only the members this project uses.
package org.geysermc.cumulus.response;

public interface CustomFormResponse {
    /** The next input component's answer. */
    String asInput();
}
