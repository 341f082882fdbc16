/*
 * Package-private step whose produce call yields one Event each time.
 */
package com.evvalia.plugins.resources.org.simpleyaml.configuration.implementation.snakeyaml.lib.parser;

import com.evvalia.plugins.resources.org.simpleyaml.configuration.implementation.snakeyaml.lib.events.Event;

interface Production {
   Event produce();
}
