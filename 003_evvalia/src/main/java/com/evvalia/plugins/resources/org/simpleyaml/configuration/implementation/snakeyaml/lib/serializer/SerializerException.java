/*
 * Error type for serialization failures that passes only a message up to YAMLException.
 */
package com.evvalia.plugins.resources.org.simpleyaml.configuration.implementation.snakeyaml.lib.serializer;

import com.evvalia.plugins.resources.org.simpleyaml.configuration.implementation.snakeyaml.lib.error.YAMLException;

public class SerializerException extends YAMLException {
   /**
    * A fixed ID keeps serialized instances readable after recompiling.
    */
   private static final long serialVersionUID = 2632638197498912433L;

   public SerializerException(String message) {
      super(message);
   }
}
