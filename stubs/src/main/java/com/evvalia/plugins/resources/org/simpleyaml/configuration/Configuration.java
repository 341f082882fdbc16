// Stand-in for the simpleyaml configuration API (not served here): only the members this project uses.
package com.evvalia.plugins.resources.org.simpleyaml.configuration;

public interface Configuration extends ConfigurationSection {
}
