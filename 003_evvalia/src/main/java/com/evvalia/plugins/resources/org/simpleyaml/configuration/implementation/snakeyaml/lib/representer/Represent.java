/*
 * Turns one arbitrary data object into the Node that represents it.
 */
package com.evvalia.plugins.resources.org.simpleyaml.configuration.implementation.snakeyaml.lib.representer;

import com.evvalia.plugins.resources.org.simpleyaml.configuration.implementation.snakeyaml.lib.nodes.Node;

public interface Represent {
   Node representData(Object data);
}
