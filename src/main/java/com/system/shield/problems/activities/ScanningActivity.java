/*
 * Collects the problems up front, synchronously in onCreate, then hands them with the installed
 * package list to ScanTask, which drives the visible scan. The activity ties the task to its own
 * lifecycle and moves on to ThreatsActivity when the task reports that it is finished.
 */
package com.system.shield.problems.activities;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import com.system.shield.R;
import com.system.shield.ShieldApplication;
import com.system.shield.core.model.Problem;
import com.system.shield.engine.model.ScanListener;
import com.system.shield.problems.services.MonitorShieldService;
import com.system.shield.problems.services.ScanTask;

import java.util.ArrayList;
import java.util.List;

/**
 * Runs the monitor service's scan, then plays ScanTask's progress over the installed packages with
 * the problems found, and opens ThreatsActivity at the end.
 */
public class ScanningActivity extends AppCompatActivity implements ScanListener {

    private ScanTask scanTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scanning);

        List<Problem> problems = new ArrayList<>();
        MonitorShieldService service = ((ShieldApplication) getApplication()).getMonitorService();
        // Without the monitor service the scan still plays, over an empty problem list.
        if (service != null)
            problems = service.scan();
        else
            Log.d("VShieldAv-Scan", "ERROR: scan started but service is null");

        scanTask = new ScanTask(this, getPackageManager().getInstalledPackages(0), problems);
        scanTask.setListener(this);
        scanTask.execute();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The task is paused while the screen is not in front and resumed when it returns.
        scanTask.pause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        scanTask.resume();
    }

    @Override
    protected void onDestroy() {
        // Cancelled before super.onDestroy, whatever way the activity ends.
        scanTask.cancel(true);
        super.onDestroy();
    }

    @Override
    public void onScanFinished() {
        Log.d("VShieldAv-Scan", "onScanFinished");
        startActivity(new Intent(this, ThreatsActivity.class));
        // Finishing removes the scanning screen, so back from the results does not return to it.
        finish();
    }
}
