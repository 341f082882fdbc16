package com.evvalia.plugins.platform.commons.resources.log4j;

import org.apache.logging.log4j.core.Filter;

/**
 * Decides what happens to a log message; Log4jFilter hands it the message text.
 */
@FunctionalInterface
public interface LogFilter {

    /**
     * Gets the decision for a message.
     *
     * @param message the formatted message text
     * @return the decision
     */
    FilterResult getResult(String message);

    /**
     * A decision of a LogFilter and the log4j result it stands for.
     */
    enum FilterResult {

        ACCEPT(Filter.Result.ACCEPT),
        DENY(Filter.Result.DENY),
        NEUTRAL(Filter.Result.NEUTRAL);

        private final Filter.Result result;

        FilterResult(Filter.Result result) {
            this.result = result;
        }

        /**
         * Gets the log4j result.
         *
         * @return the result
         */
        public Filter.Result getResult() {
            return this.result;
        }
    }
}
