package com.evvalia.plugins.resources.org.simpleyaml.configuration.serialization;

import java.util.Map;

/**
 * Represents an object that may be serialized.
 */
public interface ConfigurationSerializable {

    /**
     * Creates a Map representation of this class.
     *
     * @return Map containing the current state of this class
     */
    Map<String, Object> serialize();

}
