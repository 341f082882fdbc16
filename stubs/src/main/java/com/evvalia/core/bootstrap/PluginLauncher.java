// Stand-in for the metrics library's entry (an outside statistics service): it keeps the charts a
// plugin registers and sends nothing.
package com.evvalia.core.bootstrap;

import com.evvalia.core.libs.metrics.charts.MetricSupplier;

import java.util.ArrayList;
import java.util.List;

public class PluginLauncher {

    private final Object plugin;
    private final int serviceId;
    private final List<MetricSupplier> charts = new ArrayList<>();

    public PluginLauncher(Object plugin, int serviceId) {
        this.plugin = plugin;
        this.serviceId = serviceId;
    }

    public void forwardMetrics(MetricSupplier chart) {
        charts.add(chart);
    }
}
