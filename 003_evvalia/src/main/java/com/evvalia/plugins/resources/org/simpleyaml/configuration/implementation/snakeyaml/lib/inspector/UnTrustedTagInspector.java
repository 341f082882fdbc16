/*
 * Tag policy that rejects every global tag: isGlobalTagAllowed returns false for whatever Tag it
 * is given, including null.
 */
package com.evvalia.plugins.resources.org.simpleyaml.configuration.implementation.snakeyaml.lib.inspector;

import com.evvalia.plugins.resources.org.simpleyaml.configuration.implementation.snakeyaml.lib.nodes.Tag;

final public class UnTrustedTagInspector implements TagInspector {

  @Override
  public boolean isGlobalTagAllowed(Tag tag) {
    return false;
  }

}
