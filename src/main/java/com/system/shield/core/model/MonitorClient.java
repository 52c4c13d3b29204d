package com.system.shield.core.model;

/**
 * Told by MonitoringService when monitoring starts or stops.
 */
public interface MonitorClient {

    /**
     * Carries no value, so a client must read the new monitoring state itself.
     */
    void onMonitorEnabledChanged();
}
