// Stand-in for the ZNPCsPlus API (another plug-in, not served here): only the members this project uses.
package lol.pyr.znpcsplus.api.interaction;

public enum InteractionType {
    ANY_CLICK, LEFT_CLICK, RIGHT_CLICK
}
