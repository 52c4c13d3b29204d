package com.system.shield.fragments;

import android.view.View;

import butterknife.Unbinder;

import com.system.shield.R;

@SuppressWarnings("unused")
public class BatterySaverFragmentUnbinder<T extends BatterySaverFragment> implements Unbinder {

    private View batteryNormalView;
    private View batterySavingView;

    private View batteryExtremeView;

    public BatterySaverFragmentUnbinder(final T target, butterknife.a.b_2 finder, Object source) {
        batteryNormalView = finder.c(source, R.id.battery_normal_animation, "method 'onNormalModeClicked'");
        batteryNormalView.setOnClickListener(new butterknife.a.a() {
            @Override
            public void a(View clicked) {
                target.onNormalModeClicked();
            }
        });
        batterySavingView = finder.c(source, R.id.battery_saving_animation, "method 'onSavingModeClicked'");
        batterySavingView.setOnClickListener(new butterknife.a.a() {
            @Override
            public void a(View clicked) {
                target.onSavingModeClicked();
            }
        });
        batteryExtremeView = finder.c(source, R.id.battery_extreme_animation, "method 'onExtremeModeClicked'");
        batteryExtremeView.setOnClickListener(new butterknife.a.a() {
            @Override
            public void a(View clicked) {
                target.onExtremeModeClicked();
            }
        });
    }
}
