package com.system.shield.core.monitor;

import com.system.shield.problems.services.MonitorShieldService;

/**
 * Told by ShieldApplication when the monitor service connects or disconnects, and by the service
 * when the current problems change.
 */
public interface ThreatMonitorListener {

    void onServiceConnected(MonitorShieldService service);

    void onStatusChanged();

    /**
     * Carries no list: listeners re-read the current problems from the service.
     */
    void onThreatsUpdated();
}
