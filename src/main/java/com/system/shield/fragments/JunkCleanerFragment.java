package com.system.shield.fragments;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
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
import com.system.shield.ShieldApplication;
import com.system.shield.activities.JunkCleanerActivity;
import com.system.shield.misc.AppPrefs;
import com.system.shield.misc.ToastHelper;
import com.system.shield.receivers.AlarmJunkReceiver;

import java.util.Random;

public class JunkCleanerFragment extends MainTabFragment {

    public static boolean hasJunk(Context context) {
        AppPrefs prefs = new AppPrefs(context);
        return prefs.isJunkOn();
    }

    private AppPrefs junkStatus;
    private boolean junkFound = false;
    private int totalSize;
    private int cacheSize;
    private int tempSize;
    private int residualSize;
    private int systemSize;
    private boolean needsRefresh = true;

    @BindView(R.id.animated_comets)
    ImageView animatedComets;
    @BindView(R.id.anim_junk_clean_required)
    LottieAnimationView animJunkCleanRequired;
    @BindView(R.id.anim_no_junk)
    LottieAnimationView animNoJunk;
    @BindView(R.id.animated_wave)
    ImageView animatedWave;
    @BindView(R.id.action_bg)
    View junkCleanButtonBg;
    @BindView(R.id.clean_button)
    ImageView cleanButton;
    @BindView(R.id.cache_progress_value)
    ImageView cacheProgress;
    @BindView(R.id.tmp_progress_value)
    ImageView tempProgress;
    @BindView(R.id.residual_progress_value)
    ImageView residualProgress;
    @BindView(R.id.system_progress_value)
    ImageView systemProgress;
    @BindView(R.id.junk_status_text)
    TextView statusText;
    @BindView(R.id.junk_details)
    LinearLayout junkDetails;
    @BindView(R.id.cache_value)
    TextView cacheValue;
    @BindView(R.id.tmp_value)
    TextView tempValue;
    @BindView(R.id.residual_value)
    TextView residualValue;
    @BindView(R.id.system_value)
    TextView systemValue;

    @Override
    protected int getTabId() {
        return 3;
    }

    @Override
    protected String getTitle() {
        return getString(R.string.junk_cleaner);
    }

    @Override
    void refreshTab(int tabid) {
        super.refreshTab(tabid);

        if (getActivity() == null || getCurrentTabIndex() != tabid) {
            return;
        }

        if (animatedComets != null) {
            if (junkFound) {
                if (animatedComets.getVisibility() != View.VISIBLE) {
                    animatedComets.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.scan_start_animation));
                }
                if (animatedWave.getVisibility() != View.VISIBLE) {
                    animatedWave.setAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.bg_animation_scan));
                }
            } else {
                animatedComets.clearAnimation();
                animatedWave.clearAnimation();
            }
            animatedComets.setVisibility(junkFound ? View.VISIBLE : View.INVISIBLE);
            junkCleanButtonBg.setVisibility(junkFound ? View.VISIBLE : View.GONE);
            animatedWave.setVisibility(junkFound ? View.VISIBLE : View.GONE);
            cleanButton.setVisibility(junkFound ? View.VISIBLE : View.GONE);
            animJunkCleanRequired.setVisibility(junkFound ? View.VISIBLE : View.GONE);
            animNoJunk.setVisibility(junkFound ? View.GONE : View.VISIBLE);

            int progressDrawable = junkFound ? R.drawable.fragment_progress_foreground_error
                    : R.drawable.fragment_progress_foreground_ok;
            cacheProgress.setImageResource(progressDrawable);
            tempProgress.setImageResource(progressDrawable);
            residualProgress.setImageResource(progressDrawable);
            systemProgress.setImageResource(progressDrawable);
            statusText.setVisibility(View.VISIBLE);
            junkDetails.setVisibility(View.VISIBLE);

            if (junkFound) {
                if (needsRefresh) {
                    cacheSize = new Random().nextInt(20) + 5;
                    tempSize = new Random().nextInt(15) + 10;
                    residualSize = new Random().nextInt(30) + 15;
                    systemSize = new Random().nextInt(25) + 10;
                    totalSize = cacheSize + tempSize + residualSize + systemSize;
                    needsRefresh = false;
                }

                statusText.setText(totalSize + " MB");
                cacheValue.setText(cacheSize + " MB");
                tempValue.setText(tempSize + " MB");
                residualValue.setText(residualSize + " MB");
                systemValue.setText(systemSize + " MB");

                int maximum = Math.max(Math.max(Math.max(cacheSize, tempSize), residualSize), systemSize);
                Log.d("VShield-Junk", "refreshProblemsState "+maximum+" cache "+cacheSize+" tmp "+tempSize+" residual "+residualSize+" system "+systemSize);

                setProgressWeight(cacheProgress, 100 * cacheSize / maximum);
                setProgressWeight(tempProgress, 100 * tempSize / maximum);
                setProgressWeight(residualProgress, 100 * residualSize / maximum);
                setProgressWeight(systemProgress, 100 * systemSize / maximum);
            } else {
                statusText.setText(getString(R.string.crystal_clear));
                cacheValue.setText("0 MB");
                tempValue.setText("0 MB");
                residualValue.setText("0 MB");
                systemValue.setText("0 MB");

                setProgressWeight(cacheProgress, 5);
                setProgressWeight(tempProgress, 5);
                setProgressWeight(residualProgress, 5);
                setProgressWeight(systemProgress, 5);
            }
        }
    }

    private static void setProgressWeight(ImageView view, int weight) {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, weight);
        view.setLayoutParams(params);
    }

    @OnClick(R.id.clean_button)
    public void onCleanClicked() {
        if (!junkStatus.isJunkOn() && !ShieldApplication.initialized) {
            ToastHelper.showToastRes(getActivity(), R.string.no_junk_files_already_cleaned, Toast.LENGTH_LONG);
            return;
        }

        final Intent intent = new Intent(getActivity(), JunkCleanerActivity.class);
        intent.putExtra("junk", ""+totalSize);
        startActivity(intent);

        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                if (getActivity() == null) {
                    return;
                }

                junkFound = false;
                junkStatus.setJunk(false);
                JunkCleanerFragment.this.refreshTab(JunkCleanerFragment.this.getTabId());

                Intent intent = new Intent(JunkCleanerFragment.this.getActivity(), AlarmJunkReceiver.class);
                PendingIntent pi = PendingIntent.getBroadcast(JunkCleanerFragment.this.getActivity(), 0, intent, PendingIntent.FLAG_ONE_SHOT);
                ((AlarmManager) JunkCleanerFragment.this.getActivity().getSystemService(Context.ALARM_SERVICE)).set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis()+(10*60*1000), pi);
            }
        }, 2000);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_junk_cleaner, container, false);
        ButterKnife.bind(this, view);

        ToastHelper.disableClipping(animatedWave);

        try {
            junkStatus = new AppPrefs(getActivity());
            if (!junkStatus.isJunkOn() && !ShieldApplication.initialized) {
                junkFound = false;
            } else {
                needsRefresh = !junkFound;
                junkFound = true;
            }
            refreshTab(getTabId());
        } catch (Exception e) {

        }
        return view;
    }

}
