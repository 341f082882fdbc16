// Stand-in for the FancyNpcs API (another plug-in, not served here): only the members this project uses.
package de.oliver.fancynpcs.api.actions;

public enum ActionTrigger {
    LEFT_CLICK, RIGHT_CLICK
}
