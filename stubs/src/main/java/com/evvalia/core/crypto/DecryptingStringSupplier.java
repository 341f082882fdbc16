// Stand-in for the metrics library's simple (one string value) chart.
package com.evvalia.core.crypto;

import com.evvalia.core.libs.metrics.charts.MetricSupplier;

import java.util.concurrent.Callable;

public class DecryptingStringSupplier extends MetricSupplier {

    public DecryptingStringSupplier(String chartId, Callable<String> value) {
        super(chartId, value);
    }
}
