/*
 * Shows the CPU cooler tab, which switches between an overheated state and a normal state and
 * lists up to six installed non-system apps. onCreateView binds the views and replays the last
 * reported temperature or redraws the tab. It then attaches a horizontal list to the shared static
 * appList and fills that list. onTemperatureReported displays each new reading and may switch the
 * tab to overheated. When a cooldown is pending, the cooldown button opens CooldownCpuActivity;
 * otherwise it shows a toast. The state fields are static, so they survive when the fragment's
 * view is recreated.
 */
package com.system.shield.fragments;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.OvershootInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.airbnb.lottie.LottieAnimationView;
import com.system.shield.R;
import com.system.shield.ShieldApplication;
import com.system.shield.activities.CooldownCpuActivity;
import com.system.shield.activities.MainActivity;
import com.system.shield.adapters.RecentAppsAdapter;
import com.system.shield.models.AppInfo;
import com.system.shield.misc.ToastHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import jp.wasabeef.recyclerview.animators.SlideInLeftAnimator;
import jp.wasabeef.recyclerview.animators.SlideInUpAnimator;

public class CPUCoolerFragment extends MainTabFragment {

  @BindView(R.id.anim_cooldown_required)
  LottieAnimationView animCooldownRequired;
  @BindView(R.id.anim_cpu_ok)
  LottieAnimationView animCpuOk;
  @BindView(R.id.action_bg)
  View actionBackground;

  @BindView(R.id.animated_comets)
  ImageView animatedComets;

  @BindView(R.id.animated_wave)
  ImageView animatedWave;

  @BindView(R.id.cooldown_button)
  ImageView cleanButton;

  @BindView(R.id.recycler_view)
  RecyclerView recyclerView;

  @BindView(R.id.app_details)
  RelativeLayout appDetails;

  @BindView(R.id.showmain)
  TextView tvStatus;

  @BindView(R.id.nooverheating)
  TextView nooverheating;

  @BindView(R.id.batterytemp)
  TextView batterytemp;

  @BindView(R.id.showsec)
  TextView tvStatusSecondary;
  /**
   * This list is shared by every instance and is the same list object handed to RecentAppsAdapter,
   * so refilling it and notifying the adapter updates the display.
   */
  public static List<AppInfo> appList = new ArrayList<>();
  /**
   * Counts the non-system apps added during the current load and is reset at the start of each
   * load.
   */
  int appCount = 0;
  /**
   * Set when an overheat is reported and cleared when cooldown starts. While set, later reports do
   * not trigger again and the button opens the cooldown screen.
   */
  private static boolean cooldownPending;
  private static boolean overheated;
  /**
   * Zero means no reading has arrived yet; any positive value is replayed when the view is created
   * again.
   */
  private static float lastTemperature = 0;
  RecentAppsAdapter appAdapter;

  /**
   * Requires appAdapter to exist already, because it is notified at the end. A null activity
   * throws, and the surrounding catch in onCreateView handles it.
   */
  private void loadInstalledApps() {
    String msg = "PackageManager is null";
    Log.d("VShield-CPU", "fillApps start");
    PackageManager pm = getActivity().getPackageManager();
    if (pm != null) {
      List<ApplicationInfo> packages = pm.getInstalledApplications(PackageManager.GET_META_DATA);
      appList.clear();
      appCount = 0;
      for (int i = 0; i < packages.size(); i++) {
        String appPackage = packages.get(i).packageName;
        if (appPackage.equals("com.system.shield")) {
          continue;
        }

        try {
          ApplicationInfo info = pm.getApplicationInfo(appPackage, PackageManager.GET_META_DATA);
          String appName = pm.getApplicationLabel(info).toString();
          AppInfo app = new AppInfo();
          // APK size in MB plus a fixed offset
          long sizeInMb = new File(pm.getApplicationInfo(appPackage, PackageManager.GET_META_DATA).publicSourceDir).length() / (1000 * 1000) + 20;
          // For a 4,500,000-byte APK, integer division gives 4, and adding 20 produces the label
          // "24MB". The label is stored through setName.
          app.setName(sizeInMb + "MB");
          ApplicationInfo ai = pm.getApplicationInfo(appPackage, PackageManager.GET_META_DATA);
          Drawable appIcon = pm.getApplicationIcon(packages.get(i).packageName);

          app.setIcon(appIcon);
          boolean isSystemApp = ((ai.flags & ApplicationInfo.FLAG_SYSTEM) != 0);

          if (!isSystemApp) {
            // The check runs before the add, so counts 0 through 5 are accepted. The loop stops
            // once six apps are in the list.
            if (appCount > 5) {
              break;
            }
            appCount++;
            appList.add(app);
          }
        } catch (PackageManager.NameNotFoundException e) {
          Log.e("ERROR", "Unable to find icon for package '" + appPackage + "': " + e.getMessage());
        }
      }
      Log.d("VShield-CPU", "fillApps before notify");
      appAdapter.notifyDataSetChanged();
      msg = "fillApps end";
    }

    Log.d("VShield-CPU", msg);

  }

  @Override
  protected String getTitle() {
    return getString(R.string.cpu_cooler);
  }

  @Override
  protected int getTabId() {
    return 2;
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View v = inflater.inflate(R.layout.fragment_cpu_cooldown_progress, container, false);
    ButterKnife.bind(this, v);

    ToastHelper.disableClipping(animatedWave);
    // Any exception during setup is logged, and the view is still returned in whatever state it
    // reached.
    try{

    // onTemperatureReported returns true only after it has already redrawn the tab, so refreshTab
    // runs only on the other paths.
    if (lastTemperature > 0) {
      if (!onTemperatureReported(lastTemperature)) {
        refreshTab(getTabId());
      }
    } else {
      refreshTab(getTabId());
    }

    recyclerView.setItemAnimator(new SlideInLeftAnimator());
    recyclerView.getItemAnimator().setAddDuration(10000);

    appAdapter = new RecentAppsAdapter(appList);
    LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity().getApplicationContext(), RecyclerView.HORIZONTAL, false);
    recyclerView.setLayoutManager(layoutManager);
    SlideInUpAnimator animator = new SlideInUpAnimator(new OvershootInterpolator(1f));
    recyclerView.setItemAnimator(animator);
    recyclerView.computeHorizontalScrollExtent();
    recyclerView.setAdapter(appAdapter);

    // Runs after setAdapter so that the adapter is attached when it receives the change
    // notification.
    loadInstalledApps();

    }catch(Exception  e){
      Log.e("VShield-CPU", "onCreateView", e);
    }
    return v;
  }

  @Override
  void refreshTab(int index) {
    super.refreshTab(index);
    // Also covers calls made before the views are bound, when animatedComets is still null.
    if (getActivity() == null || getCurrentTabIndex() != index || animatedComets == null) {
      return;
    }

    if (overheated) {

      // Animations start only when the view is not yet visible, so repeated refreshes while
      // overheated do not restart them.
      if (animatedComets.getVisibility() != View.VISIBLE) {
        Animation scanning = AnimationUtils.loadAnimation(getContext(), R.anim.scan_start_animation);
        animatedComets.startAnimation(scanning);
      }

      if (animatedWave.getVisibility() != View.VISIBLE) {
        Animation anim2 = AnimationUtils.loadAnimation(getContext(), R.anim.bg_animation_scan);
        animatedWave.setAnimation(anim2);
      }
    } else {
      animatedComets.clearAnimation();
      animatedWave.clearAnimation();
    }
    animatedComets.setVisibility(overheated ? View.VISIBLE : View.INVISIBLE);
    actionBackground.setVisibility(overheated ? View.VISIBLE : View.INVISIBLE);
    animatedWave.setVisibility(overheated ? View.VISIBLE : View.GONE);
    cleanButton.setVisibility(overheated ? View.VISIBLE : View.GONE);
    recyclerView.setVisibility(overheated ? View.VISIBLE : View.INVISIBLE);
    animCooldownRequired.setVisibility(overheated ? View.VISIBLE : View.INVISIBLE);

    animCpuOk.setVisibility(!overheated ? View.VISIBLE : View.INVISIBLE);

    batterytemp.setVisibility(View.VISIBLE);
    tvStatus.setVisibility(View.VISIBLE);
    tvStatusSecondary.setVisibility(View.VISIBLE);
    appDetails.setVisibility(View.VISIBLE);
    if (overheated) {

      tvStatus.setText(getString(R.string.overheated));
      tvStatusSecondary.setText(getString(R.string.application_class_problem));
      nooverheating.setText("");
    } else {

      tvStatus.setText(getString(R.string.normal));
      tvStatusSecondary.setText(getString(R.string.cpu_temperature_is_good));
      nooverheating.setText(getString(R.string.currently_no_app_causing_overheating));
    }
  }

  public void startCooldown() {
    MainActivity.resetTemperatureOverride();
    startActivity(new Intent(getActivity(), CooldownCpuActivity.class));
    // Clearing this makes the next button press show the toast and lets a later report trigger
    // overheating again.
    cooldownPending = false;

    // Show the normal state again once the cooldown screen has been opened
    new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
      @Override
      public void run() {
        // The delayed task can run after the fragment has been detached, and in that case it does
        // nothing.
        if (getActivity() == null) {
          return;
        }
        overheated = false;
        refreshTab(getTabId());
        batterytemp.setText("25.3°C");

      }
    }, 2000);
  }

  private void showAlreadyNormalToast() {
    ToastHelper.showToastRes(getActivity(), R.string.cpu_temperature_is_already_normal, Toast.LENGTH_LONG);
  }

  /**
   * Stores the reading before anything else, so it is kept even if displaying it throws. Returns
   * true only when this call switched the tab to overheated. Returns false when the condition is
   * not met, a cooldown is already pending, or an exception occurs, for example because the views
   * are not bound yet.
   */
  public boolean onTemperatureReported(float temp) {

    try{
      lastTemperature = temp;
     batterytemp.setText(temp + "°C");
      // If isOverheating and initialized are both false, the method returns false. If either one
      // is true and no cooldown is pending, execution falls through and the overheat is triggered.
      if (!(MainActivity.isOverheating() || ShieldApplication.initialized) || cooldownPending) {
        return false;

      }

      cooldownPending = true;
      overheated = true;
      refreshTab(getTabId());
      return true;
    }catch(Exception e){
      return false;
    }
  }

  /**
   * The context argument is not used; the result comes only from MainActivity.isOverheating.
   */
  public static boolean isOverheated(Context context) {
    return MainActivity.isOverheating();
  }

  @OnClick(R.id.cooldown_button)
  public void onCooldownClicked() {
    // The pending flag alone decides the outcome: it is true only between a triggering report and
    // the next startCooldown.
    if (cooldownPending) {
      startCooldown();
    } else {
      showAlreadyNormalToast();
    }
  }
}
