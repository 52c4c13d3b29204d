/*
 * Lists the user-installed apps on the device and lets the user filter, sort and select them, then
 * sends an uninstall request for each selected package. AppLoadTask reads the package list off the
 * main thread. Its onPostExecute swaps the task's list and selection into the fragment and builds
 * a new SelectableAppAdapter over them. The selection lives in the static selectedPackages and
 * selectedCount, which onAppSelected and onAppDeselected keep in step with the uninstall button
 * label. onCreateView must run before any load finishes, since onPostExecute and every click
 * handler use the views it looks up.
 */
package com.system.shield.fragments;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SearchView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdSize;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.system.shield.R;
import com.system.shield.apps.list.ScanItem;
import com.system.shield.apps.list.SelectableAppAdapter;
import com.system.shield.apps.listeners.AppManagerListener;
import com.system.shield.misc.ToastHelper;
import org.fentavik.ads.services.SmartInterstitialServiceConnection;
import org.fentavik.banner.BannerLoadListener;
import org.fentavik.banner.BannerLoader;
import org.fentavik.tracking.EventTracker;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Acts as its own AppManagerListener, search listener and banner listener, and passes itself to
 * the adapters, the SearchView and the interstitial connection.
 */
public class AppManagerFragment extends BaseFragment
		implements AppManagerListener, SearchView.OnQueryTextListener, BannerLoadListener {

	private static final String TAG = "VShield-AppManager";

	/**
	 * Request code that ties the uninstall activity's result back to onActivityResult.
	 */
	private static final int REQUEST_APP_UNINSTALL = 41231;
	TextView uninstallButton;
	CheckBox selectAllCheckBox;
	ImageButton sortButton;
	/**
	 * Static, so it is shared by every instance of this fragment; each finished load replaces the
	 * list object instead of adding to it.
	 */
	public static ArrayList<String> selectedPackages = new ArrayList<String>();
	/**
	 * Kept next to selectedPackages: the select and deselect callbacks move it by one, and each
	 * finished load resets it to the list size.
	 */
	public static int selectedCount = 0;
	ArrayList<ScanItem> apps = new ArrayList<ScanItem>();
	int appCount = 0;
	/**
	 * Mirrors the select-all checkbox; each load reads it to decide whether every listed package
	 * starts selected, and every new adapter receives it.
	 */
	Boolean selectAll = false;
	/**
	 * Current order of apps: 0 by date (the order a load produces), 1 by size, 2 by name; the sort
	 * button advances it and wraps from 2 back to 0.
	 */
	int sortMode = 0;
	private RecyclerView recyclerView;
	private RecyclerView.LayoutManager layoutManager;
	SmartInterstitialServiceConnection adsManager;
	LinearLayout adContainer;

	/**
	 * Bound by ButterKnife in onCreateView, unlike the other views, which are looked up with
	 * findViewById.
	 */
	@BindView(R.id.progressBar)
	ProgressBar progressBar;

	public AppManagerFragment() {

	}

	/**
	 * The most recently started load, kept so a new reload or onStop can cancel it.
	 */
	private AppLoadTask loadTask;

	/**
	 * Cancels any earlier load before starting a new one; a cancelled AsyncTask calls onCancelled
	 * instead of onPostExecute, so a stale scan never replaces the list.
	 */
	private void reloadApps() {
		if (loadTask != null)
			loadTask.cancel(true);
		loadTask = new AppLoadTask();
		loadTask.execute();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Releases the interstitial connection that onCreateView created.
		adsManager.unbind();
	}

	/**
	 * Reloads when the tab becomes visible while attached, and empties the list otherwise so a
	 * hidden tab does not hold the icons; the adapter is told, so its rows follow the list.
	 */
	@Override
	public void setUserVisibleHint( boolean visible ) {
		super.setUserVisibleHint( visible );
		// The getActivity() check matters because AppLoadTask reads the activity's PackageManager
		// in doInBackground.
		if (visible && getActivity() != null) {
			Log.d( TAG, "reload apps" );
			EventTracker.logEvent(getContext(), "AppManagerOpen");
			reloadApps();
		} else {
			Log.d( TAG, "clear apps" );
			apps.clear();
			if (recyclerView != null && recyclerView.getAdapter() != null)
				recyclerView.getAdapter().notifyDataSetChanged();
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		Log.d( TAG, "onStop" );
		// Stops a load in progress when the fragment stops; its onPostExecute then never runs, so
		// the list keeps its previous contents.
		if (loadTask != null)
			loadTask.cancel(true);
	}

	@Override
	protected int getTabId() {
		return 5;
	}

	@Override
	protected String getTitle() {
		return getString(R.string.app_manager_title);
	}

	@Override
	public void onUninstallClicked() {
		EventTracker.logEvent(getContext(), "AppManager_Uninstall");
		// Asks the interstitial connection to show an ad when one is ready; the uninstall button
		// calls this before sending the uninstall intents.
		adsManager.showWhenReady();
	}

	@Override
	public void onLoadComplete() {
		getActivity();
	}

	/**
	 * Shows the count in a bold label when anything is selected, e.g. 3 is formatted into
	 * R.string.uninstall_count; 0 or less falls back to the plain label.
	 */
	public void updateUninstallCount( int count ) {
		if (count > 0) {
			uninstallButton.setText(String.format(getString(R.string.uninstall_count), count));
			uninstallButton.setTypeface(null, Typeface.BOLD);
		} else {
			uninstallButton.setText(getString(R.string.uninstall));
			uninstallButton.setTypeface(null, Typeface.NORMAL);
		}
	}

	/**
	 * onPreExecute shows the spinner, doInBackground builds the sorted list, and onPostExecute
	 * hands it over and hides the spinner.
	 */
	private class AppLoadTask extends AsyncTask<Void, Drawable, Void> {
		// The task's own list and selection: filled off the main thread and handed to the fragment
		// in onPostExecute, so the main thread never reads them while they change. A reload
		// replaces the entries, and select-all adds each package once.
		private final ArrayList<ScanItem> loadedApps = new ArrayList<ScanItem>();
		private final ArrayList<String> loadedSelection = new ArrayList<String>();

		@Override
		protected Void doInBackground( Void... params ) {
			Activity activity = getActivity();
			PackageManager pm = activity.getPackageManager();
			// Flags 0 still fill applicationInfo, which the system-app filter, the APK path and
			// the label and icon loads below all read.
			List<PackageInfo> sysPackages = pm.getInstalledPackages(0);
			for (int i = 0; i < sysPackages.size(); i++) {

				PackageInfo packageInfo = sysPackages.get(i);
				// Keeps only packages without FLAG_SYSTEM, excluding this app itself and any
				// package starting with com.android; e.g. com.android.example is skipped even if
				// it is user-installed.
				if (!isSystemApp(packageInfo) && !packageInfo.packageName.equals(activity.getPackageName()) && !packageInfo.packageName.startsWith("com.android")) {

					// refresh selected
					if (selectAll) {
						// With select-all on, every kept package is selected; with it off, the
						// selection is emptied for each kept package, so it ends the loop empty.
						loadedSelection.add(packageInfo.packageName);
					} else {
						loadedSelection.clear();
					}

					// get apk size
					Long size = 0L;
					// File.length() gives 0 for a missing file, and any exception, such as a null
					// sourceDir, also leaves size at 0, so the app is still listed.
					try {
						File f = new File(packageInfo.applicationInfo.sourceDir);
						size = f.length();
					} catch (Exception ex) {
					}

					// Label and icon are loaded here on the background thread because both are
					// PackageManager calls.
					ScanItem scanItem = new ScanItem(packageInfo.applicationInfo.loadLabel(pm).toString(), packageInfo.packageName,
							packageInfo.versionName, packageInfo.versionCode, packageInfo.applicationInfo.loadIcon(pm),
							size, packageInfo.firstInstallTime, false);

					loadedApps.add(scanItem);
					appCount++;
				}
			}

			// sort by install date
			Collections.sort(loadedApps, new Comparator<ScanItem>() {
				@Override
				public int compare( ScanItem o1, ScanItem o2 ) {
					// Newest first: comparing o2 to o1 reverses getDate's natural order, which
					// matches sort mode 0 and the date icon set in onCreateView.
					return o2.getDate().compareTo(o1.getDate());
				}
			});

			return null;
		}

		private boolean isSystemApp( PackageInfo pkgInfo ) {
			// True when the FLAG_SYSTEM bit is set in the application's flags.
			return (pkgInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
		}


		@Override
		protected void onPostExecute( Void aVoid ) {
			super.onPostExecute( aVoid);
			// Assigns the task's lists directly rather than copying them, so the fragment and the
			// new adapter share one apps list.
			apps = loadedApps;
			selectedPackages = loadedSelection;
			// Resetting the counter from the list makes the counter and selectedPackages agree
			// after each load.
			selectedCount = loadedSelection.size();

			// If the fragment was detached during the load, the UI update is skipped, but the
			// fields above are still replaced.
			if (getActivity() != null) {
				updateUninstallCount( selectedCount);
				// A new adapter per load receives the fresh list and the current select-all state.
				SelectableAppAdapter adapter = new SelectableAppAdapter( AppManagerFragment.this, getActivity(), apps, selectAll);

				recyclerView.setAdapter( adapter );
				adapter.notifyDataSetChanged();

				progressBar.setVisibility( View.GONE );
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Runs on the main thread before the scan; the bar is hidden again only in
			// onPostExecute, and only while the activity is present.
			progressBar.setVisibility( View.VISIBLE );
		}
	}

	// Logs the submitted query
	@Override
	public boolean onQueryTextSubmit( String s ) {
		// Submitting only logs; returning false lets the SearchView take its default action.
		Log.e( "onQueryTextSubmit", s );
		return false;
	}

	// Shows only the apps whose name contains the query text
	@Override
	public boolean onQueryTextChange( String s ) {
		// Case-insensitive substring match on the label, e.g. "cam" matches "Camera", and an empty
		// query matches every app. It filters apps, not the previous result, so deleting
		// characters widens the list again.
		ArrayList<ScanItem> filteredApps = new ArrayList<ScanItem>();
		for (int i = 0; i < apps.size(); i++) {
			if (apps.get( i ).getName().toLowerCase().contains( s.toLowerCase() )) {
				filteredApps.add( apps.get( i ) );
			}
		}
		// This filtered adapter stays in place until the next load or sort replaces it.
		SelectableAppAdapter adapter = new SelectableAppAdapter( AppManagerFragment.this, getActivity(), filteredApps, selectAll );
		recyclerView.setAdapter( adapter );
		adapter.notifyDataSetChanged();
		return false;
	}

	@Override
	public void onAppDeselected( String packageName )
	{
		// Drops one matching entry, lowers the counter by one and relabels the button.
		selectedPackages.remove( packageName );
		updateUninstallCount( --selectedCount );
	}

	@Override
	public void onAppSelected( String packageName )
	{
		// Appends the package, raises the counter by one and relabels the button.
		selectedPackages.add( packageName );
		updateUninstallCount( ++selectedCount );
	}

	@Override
	public void uninstallPackage( String packageName ) {
		// ACTION_UNINSTALL_PACKAGE opens the system confirmation for the package in the package:
		// URI. EXTRA_RETURN_RESULT asks for a result, so onActivityResult receives
		// REQUEST_APP_UNINSTALL.
		Intent intent = new Intent(Intent.ACTION_UNINSTALL_PACKAGE);
		intent.setData(Uri.parse("package:" + packageName));
		intent.putExtra(Intent.EXTRA_RETURN_RESULT, true);
		startActivityForResult(intent, REQUEST_APP_UNINSTALL);
	}

	@Override
	public void onActivityResult( int requestCode, int resultCode, Intent intent ) {
		super.onActivityResult( requestCode, resultCode, intent );

		if (requestCode == REQUEST_APP_UNINSTALL) {
			Log.d( TAG, "onActivityResult " + resultCode );
			// Runs for every uninstall result, whatever the resultCode: a cancelled uninstall
			// still shows the ad, and the reload drops any apps that were removed.
			adsManager.show();
			reloadApps();
		}
	}

	@Override
	public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState ) {
		Log.d( TAG, "onCreateView" );
		View root = inflater.inflate( R.layout.fragment_apps_manager, container, false );
		// Binds progressBar, which must happen before reloadApps below, because its onPreExecute
		// makes progressBar visible.
		ButterKnife.bind(this, root);

		uninstallButton = root.findViewById( R.id.uninstall );
		selectAllCheckBox = root.findViewById( R.id.checkbox );
		sortButton = root.findViewById( R.id.sort );
		sortButton.setImageDrawable( ContextCompat.getDrawable( getContext(), R.drawable.sortbydate ) );

		// Created per view and unbound in onDestroy, so the binding follows the view lifecycle.
		adsManager = new SmartInterstitialServiceConnection( getActivity(), false, this);
		uninstallButton.setOnClickListener( new View.OnClickListener() {
			@Override
			public void onClick( View v ) {
				// Requests the ad first, then sends one uninstall intent per selected package, in
				// list order.
				if (selectedPackages.size() > 0) {
					onUninstallClicked();
					for (String packageName : selectedPackages) {
						uninstallPackage( packageName );
					}
				} else {
					ToastHelper.showToastRes( getContext(), R.string.no_app_to_uninstall, Toast.LENGTH_LONG);
				}
			}
		} );

		selectAllCheckBox.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (buttonView.isChecked())
					selectAll = true;
				else
					selectAll = false;
				// Any toggle runs a full reload, and the selection is rebuilt from selectAll.
				reloadApps();
			}
		});

		sortButton.setOnClickListener( new View.OnClickListener() {
			@Override
			public void onClick( View view ) {
				// Cycles date (0) to size (1) to name (2) and back; each branch sorts apps in
				// place, swaps the icon and shows a toast for the new order.
				if (sortMode == 0) {
					sortMode = sortMode + 1;
					Collections.sort( apps, new Comparator<ScanItem>() {
						@Override
						public int compare( ScanItem o1, ScanItem o2 ) {
							// Largest APK first.
							return o2.getSize().compareTo( o1.getSize() );
						}
					} );
					sortButton.setImageDrawable( null );
					sortButton.setImageDrawable( ContextCompat.getDrawable( getContext(), R.drawable.sortbysizeable ) );
					ToastHelper.showToastRes( getActivity(), R.string.app_sortby_size, Toast.LENGTH_SHORT);
				} else if (sortMode == 1) {
					sortMode = sortMode + 1;
					Collections.sort( apps, new Comparator<ScanItem>() {
						@Override
						public int compare( ScanItem o1, ScanItem o2 ) {
							// String.compareTo is case-sensitive, so labels starting with an
							// uppercase letter sort before lowercase ones.
							return o1.getName().compareTo( o2.getName() );
						}
					} );
					sortButton.setImageDrawable( null );
					sortButton.setImageDrawable( ContextCompat.getDrawable( getContext(), R.drawable.sortbyname ) );
					ToastHelper.showToastRes( getActivity(), R.string.app_sortby_name, Toast.LENGTH_SHORT);
				} else if (sortMode == 2) {
					sortMode = 0;
					Collections.sort( apps, new Comparator<ScanItem>() {
						@Override
						public int compare( ScanItem o1, ScanItem o2 ) {
							return o2.getDate().compareTo( o1.getDate() );
						}
					} );
					sortButton.setImageDrawable( null );
					sortButton.setImageDrawable( ContextCompat.getDrawable( getContext(), R.drawable.sortbydate ) );
					ToastHelper.showToastRes( getActivity(), R.string.app_sortby_date, Toast.LENGTH_SHORT);
				}
				// Rebuilt from the full apps list, so any search filter is dropped after sorting.
				SelectableAppAdapter adapter = new SelectableAppAdapter( AppManagerFragment.this, getActivity(), apps, selectAll );
				recyclerView.setAdapter( adapter );
				adapter.notifyDataSetChanged();
			}
		} );

		adContainer = root.findViewById( R.id.unitads );
		// The banner BannerLoader picks goes into the container; with none it stays empty.
		new BannerLoader( getActivity(), TAG, Color.TRANSPARENT, AdSize.BANNER, adView -> {
			if (adView != null) { adView.setVisibility( View.VISIBLE ); adContainer.addView( adView ); }
		} );

		recyclerView = root.findViewById( R.id.my_recycler_view );
		// Tells RecyclerView that adapter changes do not change its own size, so it can skip
		// relayout of itself.
		recyclerView.setHasFixedSize( true );
		layoutManager = new LinearLayoutManager( getContext() );
		recyclerView.setLayoutManager( layoutManager );
		((SearchView) root.findViewById( R.id.search )).setOnQueryTextListener( this );
		// Starts the first load as the view is created; a later setUserVisibleHint(true) cancels
		// this load and starts another.
		reloadApps();

		return root;
	}
}
