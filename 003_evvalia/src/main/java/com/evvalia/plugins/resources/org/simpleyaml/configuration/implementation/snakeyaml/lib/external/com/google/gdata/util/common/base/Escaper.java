/*
 * Escaping contract with one method for whole strings and one for Appendable output.
 */
package com.evvalia.plugins.resources.org.simpleyaml.configuration.implementation.snakeyaml.lib.external.com.google.gdata.util.common.base;

public interface Escaper {
   String escape(String string);

   Appendable escape(Appendable appendable);
}
