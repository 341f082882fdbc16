package com.evvalia.plugins.resources.org.simpleyaml.configuration.implementation.snakeyaml.lib.introspector;

/**
 * Which properties must be exported
 */

public enum BeanAccess {
  DEFAULT, FIELD, PROPERTY
}
