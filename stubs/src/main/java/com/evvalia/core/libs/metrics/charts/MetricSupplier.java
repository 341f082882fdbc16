// Stand-in for the metrics library's chart (not served): a chart id and the call that gives its value.
package com.evvalia.core.libs.metrics.charts;

import java.util.concurrent.Callable;

public class MetricSupplier {

    private final String chartId;
    private final Callable<?> value;

    public MetricSupplier(String chartId, Callable<?> value) {
        this.chartId = chartId;
        this.value = value;
    }
}
