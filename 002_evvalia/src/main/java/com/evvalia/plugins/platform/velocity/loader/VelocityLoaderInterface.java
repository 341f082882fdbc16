/*
 * Common contract for loaders that expose the core VelocityLoader.
 */
package com.evvalia.plugins.platform.velocity.loader;

public interface VelocityLoaderInterface {

    VelocityLoader getCorePlugin();

}
