/*
 * Policy hook that decides, tag by tag, whether a global tag is allowed.
 */
package com.evvalia.plugins.resources.org.simpleyaml.configuration.implementation.snakeyaml.lib.inspector;

import com.evvalia.plugins.resources.org.simpleyaml.configuration.implementation.snakeyaml.lib.nodes.Tag;

public interface TagInspector {

  boolean isGlobalTagAllowed(Tag tag);

}
