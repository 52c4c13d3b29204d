package com.system.shield.engine.model;

/**
 * Told by ScanTask once the scan and its result animation are done.
 */
public interface ScanListener {

    /**
     * Called once; ScanningActivity then opens ThreatsActivity and finishes.
     */
    void onScanFinished();
}
