// Stand-in for the ZNPCsPlus API (another plug-in, not served here): only the members this project uses.
package lol.pyr.znpcsplus.api;

public final class NpcApiProvider {
    private static final NpcApi API = new NpcApi();

    public static NpcApi get() {
        return API;
    }
}
