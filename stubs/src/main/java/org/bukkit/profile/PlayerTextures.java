// Stand-in for the Bukkit API (not served here): only the members this project uses.
package org.bukkit.profile;

import java.net.URL;

public interface PlayerTextures {
    void setSkin(URL skinUrl);

    URL getSkin();
}
