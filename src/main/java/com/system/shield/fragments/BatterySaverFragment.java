/*
 * Shows the battery saver tab and turns a tap on each of its three mode animations into starting
 * the matching apply activity. ButterKnife.bind in onCreateView connects the @OnClick methods to
 * those views, so they receive no taps before the view is made.
 */
package com.system.shield.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.system.shield.R;
import com.system.shield.activities.BatteryModeExtremeApplyActivity;
import com.system.shield.activities.BatteryModeNormalApplyActivity;
import com.system.shield.activities.BatteryModeSavingApplyActivity;

/**
 * Battery saver tab: each of the three mode views opens the screen that applies that mode.
 */
public class BatterySaverFragment extends MainTabFragment {

    @Override
    protected int getTabId() {
        // The fixed number of this tab; the device info tab returns 6.
        return 4;
    }

    @Override
    protected String getTitle() {
        return getString(R.string.battery_saver);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_battery_saver, container, false);
        ButterKnife.bind(this, v);
        return v;
    }

    @OnClick(R.id.battery_normal_animation)
    public void onNormalModeClicked() {
        // Each tap starts the apply screen on top of the current one; this tab stays underneath.
        startActivity(new Intent(getActivity(), BatteryModeNormalApplyActivity.class));
    }

    @OnClick(R.id.battery_saving_animation)
    public void onSavingModeClicked() {
        startActivity(new Intent(getActivity(), BatteryModeSavingApplyActivity.class));
    }

    @OnClick(R.id.battery_extreme_animation)
    public void onExtremeModeClicked() {
        startActivity(new Intent(getActivity(), BatteryModeExtremeApplyActivity.class));
    }
}
