package com.system.shield.fragments;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;

import com.system.shield.R;

@SuppressWarnings("unused")
public class AppProblemsFragmentUnbinder<T extends AppProblemsFragment> implements Unbinder {
    private View animatedWaveView;
    private T target;

    public AppProblemsFragmentUnbinder(final T target, butterknife.internal.Finder finder, Object source) {
        this.target = target;
        target.btScan = finder.findRequiredViewAsType(source, R.id.btScan, "field 'btScan'", Button.class);
        target.tv_scan_status = finder.findRequiredViewAsType(source, R.id.tv_scan_status, "field 'tv_scan_status'", TextView.class);
        target.actionBackground = finder.findRequiredView(source, R.id.action_bg, "field 'actionBackground'");
        target.animatedComets = finder.findRequiredViewAsType(source, R.id.animated_comets, "field 'animatedComets'", ImageView.class);

        View view;
        view = finder.findRequiredView(source, R.id.animated_wave, "field 'animatedWave' and method 'onScanClicked'");
        target.animatedWave = finder.castView(view, R.id.animated_wave, "field 'animatedWave'", ImageView.class);
        animatedWaveView = view;
        animatedWaveView.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onScanClicked();
            }
        });
        target.tv_monitor_title = finder.findRequiredViewAsType(source, R.id.tv_monitor_title, "field 'tv_monitor_title'", TextView.class);
        target.btMonitorEnable = finder.findRequiredViewAsType(source, R.id.btMonitorEnable, "field 'btMonitorEnable'", Button.class);
        target.btMonitorDisable = finder.findRequiredViewAsType(source, R.id.btMonitorDisable, "field 'btMonitorDisable'", Button.class);
    }

    @Override
    public void unbind() {
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        target.btScan = null;
        target.tv_scan_status = null;
        target.actionBackground = null;
        target.animatedComets = null;
        target.animatedWave = null;
        target.tv_monitor_title = null;
        target.btMonitorEnable = null;
        target.btMonitorDisable = null;
        animatedWaveView.setOnClickListener(null);
        animatedWaveView = null;
        target = null;
    }
}
