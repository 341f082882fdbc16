/*
 * Attaches an accept or deny decision, made from message text, to a named Log4j logger
 * configuration. The constructor wraps the supplied LogFilter in a Log4j filter. That filter's
 * overloads format each message to text and ask the LogFilter for a result. When the LogFilter is
 * missing or throws, they fall back to DENY. register installs the filter on the logger's config,
 * refreshes the loggers and records the instance in a shared static list. unregister removes the
 * filter from the config again.
 */
package com.evvalia.plugins.platform.commons.resources.log4j;

import java.util.ArrayList;
import java.util.List;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Marker;
import org.apache.logging.log4j.core.Filter;
import org.apache.logging.log4j.core.LogEvent;
import org.apache.logging.log4j.core.Logger;
import org.apache.logging.log4j.core.LoggerContext;
import org.apache.logging.log4j.core.config.LoggerConfig;
import org.apache.logging.log4j.core.filter.AbstractFilter;
import org.apache.logging.log4j.message.Message;

public abstract class Log4jFilter {

    /**
     * Shared by every instance; entries are added only by register, once addFilter has been
     * reached.
     */
    public static List<Log4jFilter> filters = new ArrayList<>();
    private final Filter filter;
    private final String loggerName;

    /**
     * Instantiates a new Log 4 j filter.
     *
     * @param logFilter  the log filter
     * @param loggerName the logger name
     */
    public Log4jFilter(LogFilter logFilter, String loggerName) {
        // The Log4j filter is built once here, and this same object is later passed to both
        // addFilter and removeFilter.
        this.filter = createFilter(logFilter);
        this.loggerName = loggerName;
    }

    /**
     * Gets filter.
     *
     * @return the filter
     */
    public Filter getFilter() {
        return this.filter;
    }

    /**
     * Gets logger name.
     *
     * @return the logger name
     */
    public String getLoggerName() {
        return this.loggerName;
    }

    /**
     * Register void.
     *
     * @throws IllegalStateException the illegal state exception
     * @throws NullPointerException  the null pointer exception
     */
    public void register() throws IllegalStateException, NullPointerException {
        // The name is checked only here, so a null name makes register throw before any config
        // lookup.
        if (loggerName == null) {
            throw new NullPointerException("Logger name cannot be null");
        }

        LoggerContext loggerContext = (LoggerContext) LogManager.getContext(false);
        LoggerConfig loggerConfig = loggerContext.getConfiguration().getLoggerConfig(loggerName);
        // When no config comes back the method returns quietly: no filter is added and the
        // instance is not recorded in filters.
        if (loggerConfig == null) {
            return;
        }

        loggerConfig.addFilter(filter);
        // updateLoggers makes the running loggers pick up the changed config, so the new filter
        // applies to later log calls.
        loggerContext.updateLoggers();
        filters.add(this);
    }

    /**
     * Unregister.
     */
    public void unregister() {
        LoggerContext loggerContext = (LoggerContext) LogManager.getContext(false);
        LoggerConfig loggerConfig = loggerContext.getConfiguration().getLoggerConfig(loggerName);
        if (loggerConfig != null && filter != null) {
            loggerConfig.removeFilter(filter);
            loggerContext.updateLoggers();
        }
    }

    private Filter createFilter(LogFilter logFilter) {
        // Each overload below computes and returns its own Result, so the DENY and ACCEPT passed
        // to AbstractFilter are not consulted by these methods.
        return new AbstractFilter(Filter.Result.DENY, Filter.Result.ACCEPT) {
            @Override
            public Result filter(final org.apache.logging.log4j.core.Logger logger, final org.apache.logging.log4j.Level level, final Marker marker, final String msg, final Object... params) {
                if (logFilter == null) {
                    return Result.DENY;
                }

                try {
                    // Only the raw message pattern is judged here. For a call like info("user {}",
                    // name), the LogFilter sees "user {}" and not the name.
                    return logFilter.getResult(msg).getResult();
                } catch (Exception ignore) {
                    return Result.DENY;
                }
            }

            @Override
            public Result filter(final Logger log, final Level level, final Marker marker, final Object msg, final Throwable throwable) {
                // Object messages are not inspected; NEUTRAL leaves the decision to other filters
                // and the logger's level.
                return Result.NEUTRAL;
            }

            @Override
            public Result filter(final Logger log, final Level level, final Marker marker, final Message msg, final Throwable throwable) {
                if (logFilter == null) {
                    return Result.DENY;
                }

                try {
                    String text = msg.getFormattedMessage();
                    return logFilter.getResult(text).getResult();
                } catch (Exception ignore) {
                    return Result.DENY;
                }
            }

            @Override
            public Result filter(LogEvent event) {
                // There is no separate null check here: a null LogFilter throws inside the try and
                // is turned into DENY like any other failure.
                try {
                    String text = event.getMessage().getFormattedMessage();
                    return logFilter.getResult(text).getResult();
                } catch (Exception ignore) {
                    return Result.DENY;
                }
            }

        };
    }
}
