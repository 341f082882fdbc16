/*
 * Supplies the anchor name to use for a given Node during serialization.
 */
package com.evvalia.plugins.resources.org.simpleyaml.configuration.implementation.snakeyaml.lib.serializer;

import com.evvalia.plugins.resources.org.simpleyaml.configuration.implementation.snakeyaml.lib.nodes.Node;

public interface AnchorGenerator {
   String nextAnchor(Node node);
}
