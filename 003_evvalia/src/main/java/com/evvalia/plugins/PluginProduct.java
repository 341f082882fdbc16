/*
 * Declares the product ids that a plugin product exposes.
 */
package com.evvalia.plugins;

public interface PluginProduct {

    String[] getProductIds();

}
