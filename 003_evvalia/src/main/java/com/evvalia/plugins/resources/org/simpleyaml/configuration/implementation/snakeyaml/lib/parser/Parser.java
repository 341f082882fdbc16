/*
 * Event stream contract: checkEvent tests the next event's ID against one choice, and peekEvent
 * and getEvent each return an Event.
 */
package com.evvalia.plugins.resources.org.simpleyaml.configuration.implementation.snakeyaml.lib.parser;

import com.evvalia.plugins.resources.org.simpleyaml.configuration.implementation.snakeyaml.lib.events.Event;

public interface Parser {
   boolean checkEvent(Event.ID choice);

   Event peekEvent();

   Event getEvent();
}
