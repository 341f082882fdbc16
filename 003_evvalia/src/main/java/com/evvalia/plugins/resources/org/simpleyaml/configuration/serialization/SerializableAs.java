package com.evvalia.plugins.resources.org.simpleyaml.configuration.serialization;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Gives a serializable class the name it is registered as.
 */
@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface SerializableAs {

    /**
     * Gets the name that this class is registered as.
     *
     * @return Name this class is registered as
     */
    String value();

}
