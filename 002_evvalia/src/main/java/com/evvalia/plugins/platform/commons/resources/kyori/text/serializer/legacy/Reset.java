/*
 * A single-constant enum that serves as a reset text format marker.
 */
package com.evvalia.plugins.platform.commons.resources.kyori.text.serializer.legacy;

import com.evvalia.plugins.platform.commons.resources.kyori.text.format.TextFormat;

public enum Reset implements TextFormat {
  INSTANCE
}
