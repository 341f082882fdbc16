/*
 * Four node kinds; the explicit private constructor adds no behaviour.
 */
package com.evvalia.plugins.resources.org.simpleyaml.configuration.implementation.snakeyaml.lib.nodes;

public enum NodeId {
   scalar,
   sequence,
   mapping,
   anchor;

   private NodeId() {
   }
}
