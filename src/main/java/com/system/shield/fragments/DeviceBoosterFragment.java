package com.system.shield.fragments;

import android.animation.Animator;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.airbnb.lottie.LottieAnimationView;
import com.system.shield.R;
import com.system.shield.misc.AppPrefs;
import com.system.shield.misc.ToastHelper;
import com.system.shield.receivers.AlarmBoosterReceiver;

import org.fentavik.ads.services.SmartInterstitialServiceConnection;
import org.fentavik.banner.BannerLoadListener;
import org.fentavik.tracking.EventTracker;

import java.io.RandomAccessFile;
import java.text.DecimalFormat;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DeviceBoosterFragment extends MainTabFragment implements BannerLoadListener {
    @BindView(R.id.boost_button) ImageView boostButton;
    @BindView(R.id.action_bg) View actionBackground;
    @BindView(R.id.animated_comets) ImageView animatedComets;
    @BindView(R.id.animated_wave) ImageView animatedWave;
    @BindView(R.id.anim_rocket) LottieAnimationView lottieRocket;
    @BindView(R.id.anim_boost_status) LottieAnimationView lottieBoostStatus;
    @BindView(R.id.final_checkmark) LottieAnimationView lottieCheckmark;
    @BindView(R.id.appsused) TextView appused;
    @BindView(R.id.appsfreed) TextView appsfreed;
    @BindView(R.id.optimization_size) TextView optimizationSize;
    @BindView(R.id.status) TextView status;
    @BindView(R.id.mem_cpu_details) LinearLayout memCpuDetails;
    @BindView(R.id.processes) TextView processes;
    @BindView(R.id.ramperct) TextView ramperct;
    @BindView(R.id.usedram) TextView usedram;
    @BindView(R.id.totalram) TextView totalram;
    private boolean boostInProgress = false;
    private AppPrefs boostChecker;
    private SmartInterstitialServiceConnection adsService;
    private int ramPercent = 0;
    private int boostPercent = 0;
    private int randomMemoryOffset;
    private int processCount;
    private int processOffset = 0;
    private TimerTask refreshTask = null;
    private Timer refreshTimer = null;

    @Override
    protected int getTabId() {
        return 1;
    }

    @Override
    protected String getTitle() {
        return getString(R.string.charge_booster);
    }

    @Override
    void refreshTab(int currentTabId) {
        super.refreshTab(currentTabId);
        if (getActivity() == null) {
            return;
        }
        if (getCurrentTabIndex() != currentTabId) {
            return;
        }
        if (animatedComets != null && !boostInProgress) {
            boolean hasProblems = hasProblems();
            Log.d("VShield-Boost", "RefreshProblemsState, hasProblems " + hasProblems);
            long availMemMB = getAvailableMemoryMb();
            String totalMemoryStr = readTotalMemory();
            lottieBoostStatus.setVisibility(View.VISIBLE);
            if (hasProblems) {
                if (animatedComets.getVisibility() != View.VISIBLE) {
                    animatedComets.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.scan_start_animation));
                }
                if (animatedWave.getVisibility() != View.VISIBLE) {
                    animatedWave.setAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.bg_animation_scan));
                }
                optimizationSize.setText(availMemMB + " MB");
                Log.d("VShield-Boost", "Set boost PR progress " + (int)(lottieBoostStatus.getMaxFrame() * (100 - boostPercent) / 100.0f));
                lottieBoostStatus.setProgress((100 - boostPercent) / 100.0f);
            } else {
                animatedComets.clearAnimation();
                animatedWave.clearAnimation();
                optimizationSize.setText((Math.abs(availMemMB - randomMemoryOffset)) + " MB");
                Log.d("VShield-Boost", "Set boost NP progress " + (int)(lottieBoostStatus.getMaxFrame()));
                lottieBoostStatus.setProgress(1.0f);
            }
            animatedComets.setVisibility(hasProblems ? View.VISIBLE : View.INVISIBLE);
            actionBackground.setVisibility(hasProblems ? View.VISIBLE : View.INVISIBLE);
            animatedWave.setVisibility(hasProblems ? View.VISIBLE : View.GONE);
            boostButton.setVisibility(hasProblems ? View.VISIBLE : View.GONE);
            status.setVisibility(View.VISIBLE);
            status.setText(hasProblems ? R.string.optimization_required : R.string.optimized);
            memCpuDetails.setVisibility(View.VISIBLE);
            processes.setText(((hasProblems ? processCount : (processCount - processOffset)) + ""));
            appsfreed.setText(totalMemoryStr);
            appused.setText((Math.abs((hasProblems ? availMemMB : (availMemMB - randomMemoryOffset)) - new Random().nextInt(30) - 10)) + " MB");
            ramperct.setText(ramPercent + "%");
            totalram.setText(totalMemoryStr);
            usedram.setText((hasProblems ? availMemMB : Math.abs(availMemMB - randomMemoryOffset)) + " MB");
        }
    }

    protected boolean hasProblems() {
        return boostChecker != null && boostChecker.isBoosterOn();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_device_booster, container, false);
        ButterKnife.bind(this, v);
        ToastHelper.disableClipping(animatedWave);
        boostChecker = new AppPrefs(getActivity());
        adsService = new SmartInterstitialServiceConnection(getActivity(), false, this);
        randomizeBoostValues();
        refreshTab(getTabId());
        refreshTimer = new Timer();
        refreshTask = new TimerTask() {
            @Override
            public void run() {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (getActivity() == null) {
                            stopRefreshTimer();
                            return;
                        }
                        if (!boostInProgress && isResumed() && isUserVisible()) {
                            Log.d("VShield-Boost", "Timer ivu " + isUserVisible() + " v " + isVisible() + " resumed " + isResumed());
                            refreshTab(getTabId());
                        }
                    }
                });
            }
        };
        refreshTimer.schedule(refreshTask, 5000, 5000);
        return v;
    }

    private void stopRefreshTimer() {
        if (refreshTask != null) {
            refreshTask.cancel();
            refreshTask = null;
            refreshTimer.cancel();
            refreshTimer.purge();
            refreshTimer = null;
        }
    }

    @Override
    public void onLoadComplete() {
        boostChecker.disableBooster();
        boostInProgress = false;
        if (getActivity() == null) {
            return;
        }
        lottieCheckmark.setVisibility(View.GONE);
        lottieBoostStatus.setVisibility(View.VISIBLE);
        randomizeBoostValues();
        refreshTab(getTabId());
    }

    @OnClick(R.id.boost_button)
    public void onBoostClicked() {
        if (boostChecker.isBoosterOn()) {
            adsService.showWhenReady();
            startBoostAnimation();
            Context realContext = getContext().getApplicationContext();
            PendingIntent alarmIntent = PendingIntent.getBroadcast(realContext, 0, new Intent(realContext, AlarmBoosterReceiver.class), PendingIntent.FLAG_ONE_SHOT);
            AlarmManager alarmManager = (AlarmManager) getActivity().getSystemService(Context.ALARM_SERVICE);
            alarmManager.set(AlarmManager.RTC_WAKEUP, 100000 + System.currentTimeMillis(), alarmIntent);
        } else {
            ToastHelper.showToastRes(getActivity(), R.string.phone_is_already_optimized, Toast.LENGTH_LONG);
        }
    }

    private void startBoostAnimation() {
        EventTracker.logEvent(getContext(), "Boost");
        boostInProgress = true;
        optimizationSize.setText("");
        animatedComets.clearAnimation();
        animatedWave.clearAnimation();
        animatedComets.setVisibility(View.INVISIBLE);
        actionBackground.setVisibility(View.INVISIBLE);
        animatedWave.setVisibility(View.GONE);
        boostButton.setVisibility(View.GONE);
        memCpuDetails.setVisibility(View.INVISIBLE);
        status.setText(getString(R.string.optimiing));

        final int BOOST_ANIMATION_TIMEOUT = 5000;
        lottieRocket.setVisibility(View.VISIBLE);
        lottieRocket.setProgress(0.0f);
        lottieRocket.setSpeed(lottieRocket.getDuration() / (float)BOOST_ANIMATION_TIMEOUT);
        lottieRocket.playAnimation();

        float boostAnimationSpeed = Math.max(lottieBoostStatus.getDuration() * boostPercent / 100, 1) / (float)BOOST_ANIMATION_TIMEOUT;
        Log.d("VShield-Boost", "Boost speed " + boostAnimationSpeed + ", norm duration " + lottieBoostStatus.getDuration() * boostPercent / 100);
        lottieBoostStatus.setSpeed(boostAnimationSpeed);
        lottieBoostStatus.resumeAnimation();

        // Each boost sets its own end handlers, so an earlier boost's do not run again.
        lottieBoostStatus.removeAllAnimatorListeners();
        lottieCheckmark.removeAllAnimatorListeners();
        lottieBoostStatus.addAnimatorListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                Log.d("VShield-Boost", "Boost animation ended, comets " + (animatedComets.getVisibility() == View.VISIBLE));
                actionBackground.setVisibility(View.INVISIBLE);
                lottieRocket.setVisibility(View.GONE);
                lottieBoostStatus.pauseAnimation();
                lottieBoostStatus.setVisibility(View.GONE);
                status.setText(R.string.optimized);
                lottieCheckmark.setVisibility(View.VISIBLE);
                lottieCheckmark.setFrame((int)lottieCheckmark.getMinFrame());
                lottieCheckmark.resumeAnimation();
                lottieCheckmark.addAnimatorListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        Log.d("VShield-Boost", "Starting checkmark animation, comets " + (animatedComets.getVisibility() == View.VISIBLE));
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        adsService.show();
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                });
                lottieCheckmark.playAnimation();
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        lottieBoostStatus.playAnimation();
        lottieBoostStatus.setProgress((100 - boostPercent) / 100.0f);
    }

    private String readTotalMemory() {
        RandomAccessFile reader = null;
        final int KB_IN_MB = 1024;
        final int KB_IN_GB = 1024 * 1024;
        final int KB_IN_TB = 1024 * 1024 * 1024;
        String load = "";

        DecimalFormat twoDecimalForm = new DecimalFormat("#.##");

        try {
            /* Get total memory */
            reader = new RandomAccessFile("/proc/meminfo", "r");
            load = reader.readLine();
        } catch (Exception ex) {
        }
        try {
            // Get the Number value from the string
            Pattern p = Pattern.compile("(\\d+)");
            Matcher m = p.matcher(load);
            String value = "";
            while (m.find()) {
                value = m.group(1);
            }
            try {
                reader.close();
            } catch (Exception ex) {
            }
            double totalRAM = Double.parseDouble(value);
            double mb = totalRAM / KB_IN_MB;
            double gb = totalRAM / KB_IN_GB;
            double tb = totalRAM / KB_IN_TB;
            String result = "";
            if (tb > 1) {
                String tbStr = twoDecimalForm.format(tb);
                result = tbStr + " TB";
            } else if (gb > 1) {
                String gbStr = twoDecimalForm.format(gb);
                result = gbStr + " GB";
            } else if (mb > 1) {
                String mbStr = twoDecimalForm.format(mb);
                result = mbStr + " MB";
            } else {
                String kbStr = twoDecimalForm.format(totalRAM);
                result = kbStr + " KB";
            }
            return result;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return "";
    }

    private long getAvailableMemoryMb() {
        try {
            ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
            ActivityManager activityManager = (ActivityManager) getActivity().getSystemService(Context.ACTIVITY_SERVICE);
            activityManager.getMemoryInfo(mi);
            return mi.availMem / (1024 * 1024);
        } catch (Exception e) {
            Log.d("VShield-Boost", "Can not determine used memory " + e.getMessage());
            return 200;
        }
    }

    public static boolean hasBoostProblems(Context context) {
        AppPrefs boostChecker = new AppPrefs(context);
        return boostChecker.isBoosterOn();
    }

    private void randomizeBoostValues() {
        long ums = getAvailableMemoryMb();

        Random random = new Random();
        randomMemoryOffset = random.nextInt(100) + 30;
        boostPercent = (int)(randomMemoryOffset * 100 / ums) + 5;
        boostPercent = Math.max(boostPercent, 10);
        boostPercent = Math.min(boostPercent, 70);

        ramPercent = new Random().nextInt(60) + 40;
        processCount = new Random().nextInt(50) + 15;
        processOffset = new Random().nextInt(10) + 5;
        Log.d("VShield-Boost", "Boost % " + boostPercent + " ums " + ums + " pr " + processCount + " p2k " + processOffset);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        stopRefreshTimer();
        adsService.unbind();
    }
}
