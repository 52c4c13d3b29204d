/*
 * Shows the latest threat scan result and whether threat monitoring is on, with buttons to start a
 * scan and to switch monitoring on or off. refreshStatus reads the monitor service's last scan
 * time and issue count and updates the status text, monitor buttons and title. It also sets
 * issuesFound, which refreshTab uses to show or hide the action background. onCreateView registers
 * the fragment as application listener and monitoring client, onDestroyView removes both, and
 * every callback leads to refreshStatus.
 */
package com.system.shield.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.system.shield.R;
import com.system.shield.ShieldApplication;
import com.system.shield.core.model.MonitorClient;
import com.system.shield.core.monitor.ThreatMonitorListener;
import com.system.shield.misc.ToastHelper;
import com.system.shield.problems.activities.ScanningActivity;
import com.system.shield.problems.services.MonitorShieldService;
import com.system.shield.problems.services.MonitoringService;

import java.text.SimpleDateFormat;
import java.util.Date;

public class AppProblemsFragment extends BaseFragment implements ThreatMonitorListener, MonitorClient {

	@BindView(R.id.tv_scan_status)
	TextView tv_scan_status;

	@BindView(R.id.tv_monitor_title)
	TextView tv_monitor_title;

	@BindView(R.id.btScan)
	Button btScan;

	@BindView(R.id.btMonitorEnable)
	Button btMonitorEnable;

	@BindView(R.id.btMonitorDisable)
	Button btMonitorDisable;

	@BindView(R.id.animated_wave)
	ImageView animatedWave;

	@BindView(R.id.animated_comets)
	ImageView animatedComets;

	@BindView(R.id.action_bg)
	View actionBackground;

	/**
	 * True only when the last refresh saw a completed scan with at least one issue; refreshTab
	 * reads it.
	 */
	private boolean issuesFound = false;

	public AppProblemsFragment() {
	}

	/**
	 * Works without a fragment: returns true only if the app and its monitor service exist, a scan
	 * has run (last scan time above 0) and it found at least one issue.
	 */
	public static boolean hasDetectedIssues( ShieldApplication app ) {
		if (app == null) return false;
		MonitorShieldService mon;
		if ((mon = app.getMonitorService()) != null) {
			if (mon.getLastScanTime() > 0L && mon.getScanResults().getIssueCount() > 0)
				return true;
		}
		return false;
	}

	private void refreshStatus() {
		Log.d("VShieldAv-Problems", "refresh");

		// A null service leaves the first-analysis prompt on screen; a later onServiceConnected
		// call refreshes again.
		MonitorShieldService mon = getShieldApplication().getMonitorService();
		if (mon != null) {
			long lastScan = mon.getLastScanTime();
			if (lastScan > 0L) {
				int num = mon.getScanResults().getIssueCount();

				// While monitoring runs, only the issue count is shown; otherwise the last scan
				// time comes first, joined by a non-breaking space so date and time stay on one
				// line.
				if (!MonitoringService.isRunning()) {
					SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd\u00A0HH:mm");
					tv_scan_status.setText(String.format(getResources().getString(R.string.last_scan), sdf.format(new Date(lastScan)))
							+ "\n" + String.format(getResources().getString(R.string.found_issues), num));
				} else {
					tv_scan_status.setText(String.format(getResources().getString(R.string.found_issues), num));
				}

				if (num > 0)
					issuesFound = true;
				else
					issuesFound = false;

			} else {
				tv_scan_status.setText(getResources().getString(R.string.run_first_analysis_to_check_threats));
				issuesFound = false;
			}
		} else {
			tv_scan_status.setText(R.string.run_first_analysis_to_check_threats);
			issuesFound = false;
		}

		// Called after issuesFound is set, so the background that refreshTab shows or hides
		// matches this refresh.
		refreshTab(getTabId());

		boolean enabled = MonitoringService.isRunning();

		// Only one of the two monitor buttons is visible, and both are re-enabled here after a
		// click disabled one.
		btMonitorDisable.setVisibility(enabled ? View.VISIBLE : View.GONE);
		btMonitorDisable.setEnabled(true);
		btMonitorEnable.setVisibility(enabled ? View.GONE : View.VISIBLE);
		btMonitorEnable.setEnabled(true);

		tv_monitor_title.setText( enabled ? R.string.threat_monitoring_enabled : R.string.threat_monitoring_disabled );
		tv_monitor_title.setTextColor( getResources().getColor(enabled ? R.color.textOK : R.color.textNormal ) );
	}

	@Override
	public void onDestroyView() {
		// Undoes both registrations from onCreateView, so no callback reaches refreshStatus after
		// the views are gone.
		getShieldApplication().removeListener( this );
		MonitoringService.removeClient( this );
		super.onDestroyView();
	}

	@Override
	public void onResume() {
		super.onResume();
		refreshStatus();
	}

	@Override
	protected int getTabId() {
		return 0;
	}

	@Override
	protected String getTitle() {
		return getString(R.string.app_problems_title);
	}

	@Override
	void refreshTab( int index ) {
		super.refreshTab( index);
		// Changes the background only when this tab is the current one and the views are bound,
		// checked through animatedComets being non-null.
		if (getActivity() != null && getCurrentTabIndex() == index && animatedComets != null) {
			actionBackground.setVisibility(issuesFound ? View.VISIBLE : View.GONE);
		}
	}

	@Override
	public void onThreatsUpdated() {
		refreshStatus();
	}

	@Override
	public void onMonitorEnabledChanged() {
		refreshStatus();
	}

	@Override
	public void onStatusChanged() {
		refreshStatus();
	}

	@Override
	public void onServiceConnected( MonitorShieldService service ) {
		refreshStatus();
	}

	@OnClick(R.id.animated_wave)
	public void onScanClicked() {
		Log.d("VShieldAv-Problems", "onScanClicked");
		startActivity(new Intent(getActivity(), ScanningActivity.class));
	}

	@Override
	public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState ) {
		View root = inflater.inflate( R.layout.fragment_app_problems, container, false );
		ButterKnife.bind(this, root);

		btScan.setOnClickListener( new View.OnClickListener() {
			@Override
			public void onClick( View v ) {
				onScanClicked();
			}
		} );

		btMonitorEnable.setOnClickListener( new View.OnClickListener() {
			@Override
			public void onClick( View v ) {
				// Disabled at once so repeated taps do nothing; refreshStatus re-enables it and
				// swaps which button is visible.
				btMonitorEnable.setEnabled(false);
				MonitoringService.startMonitoring(getContext());
				refreshStatus();
			}
		} );

		btMonitorDisable.setOnClickListener( new View.OnClickListener() {
			@Override
			public void onClick( View v ) {
				btMonitorDisable.setEnabled(false);
				MonitoringService.stopMonitoring();
				refreshStatus();
			}
		} );

		getShieldApplication().addListener( this );
		MonitoringService.addClient( this );
		// Runs after ButterKnife binding and after registration, since it writes to the bound
		// views; onResume refreshes again.
		refreshStatus();

		animatedComets = root.findViewById( R.id.animated_comets );
		Animation cometsAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.scan_start_animation);
		// The comets animation starts at once, while the wave animation is only attached with
		// setAnimation and begins when the view is next drawn.
		animatedComets.startAnimation(cometsAnimation);

		Animation waveAnim = AnimationUtils.loadAnimation(getContext(), R.anim.bg_animation_scan );
		animatedWave.setAnimation(waveAnim);

		ToastHelper.disableClipping(animatedWave );

		return root;
	}
}
