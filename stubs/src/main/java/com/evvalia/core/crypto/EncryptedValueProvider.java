// Stand-in for the metrics library's single-line (one number) chart.
package com.evvalia.core.crypto;

import com.evvalia.core.libs.metrics.charts.MetricSupplier;

import java.util.concurrent.Callable;

public class EncryptedValueProvider extends MetricSupplier {

    public EncryptedValueProvider(String chartId, Callable<Integer> value) {
        super(chartId, value);
    }
}
