package com.system.shield.fragments;

import android.view.View;

import butterknife.Unbinder;

import com.system.shield.R;

@SuppressWarnings("unused")
public class BatterySaverFragmentUnbinder<T extends BatterySaverFragment> implements Unbinder {

    private View batteryNormalView;
    private View batterySavingView;

    private View batteryExtremeView;

    public BatterySaverFragmentUnbinder(final T target, butterknife.internal.Finder finder, Object source) {
        batteryNormalView = finder.findRequiredView(source, R.id.battery_normal_animation, "method 'onNormalModeClicked'");
        batteryNormalView.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onNormalModeClicked();
            }
        });
        batterySavingView = finder.findRequiredView(source, R.id.battery_saving_animation, "method 'onSavingModeClicked'");
        batterySavingView.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onSavingModeClicked();
            }
        });
        batteryExtremeView = finder.findRequiredView(source, R.id.battery_extreme_animation, "method 'onExtremeModeClicked'");
        batteryExtremeView.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onExtremeModeClicked();
            }
        });
    }

    @Override
    public void unbind() {
        if (batteryNormalView == null) throw new IllegalStateException("Bindings already cleared.");

        batteryNormalView.setOnClickListener(null);
        batteryNormalView = null;
        batterySavingView.setOnClickListener(null);
        batterySavingView = null;
        batteryExtremeView.setOnClickListener(null);
        batteryExtremeView = null;
    }
}
