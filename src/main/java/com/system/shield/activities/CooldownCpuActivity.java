package com.system.shield.activities;

import android.animation.Animator;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.animation.OvershootInterpolator;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.airbnb.lottie.LottieAnimationView;
import com.system.shield.R;
import com.system.shield.adapters.CpuAppsAdapter;
import com.system.shield.fragments.CPUCoolerFragment;

import org.fentavik.ads.services.SmartInterstitialServiceConnection;
import org.fentavik.banner.BannerLoadListener;
import org.fentavik.tracking.EventTracker;

/**
 * Screen that plays a fixed five-second cooldown sequence, then shows a checkmark and an ad, and
 * returns to MainActivity once the ad's banner load completes.
 */
public class CooldownCpuActivity extends Activity implements BannerLoadListener {
    @BindView(R.id.recycler_view)
    RecyclerView recyclerView;
    @BindView(R.id.final_checkmark)
    LottieAnimationView finalCheckmark;
    @BindView(R.id.cooldownAnimationContainer)
    RelativeLayout cooldownAnimationContainer;
    @BindView(R.id.cooldownStatus)
    LinearLayout cooldownStatus;
    @BindView(R.id.recyclerview_container)
    RelativeLayout recyclerViewContainer;
    @BindView(R.id.final_container)
    RelativeLayout finalContainer;
    CpuAppsAdapter adapter;
    SmartInterstitialServiceConnection adService;

    /**
     * Cleared in onDestroy so delayed steps that fire after teardown do nothing.
     */
    private boolean active = true;

    @Override
    public void onBackPressed() {
        // Back is ignored while the cooldown runs.
    }

    /**
     * True once the activity is finishing, destroyed, or has run onDestroy. Every delayed step
     * checks this first, because Handler callbacks still run after the activity goes away.
     * isDestroyed exists only from API 17, so older devices rely on the flag.
     */
    private boolean isGone() {
        if (isFinishing())
            return true;
        if (active && !(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && isDestroyed())) {
            return false;
        }
        return true;
    }

    private void showStatus(String text, int step) {
        // Intentionally empty: the scan steps show no status text.
    }

    /**
     * Removes from the shared CPUCoolerFragment.appList, the same list the adapter was built on,
     * so the adapter must be told about the same index. Any exception, such as removing from an
     * empty list, is swallowed, so a list with fewer entries than steps just skips removals.
     */
    private void removeItem(int index) {
        try {
            CPUCoolerFragment.appList.remove(index);
            this.adapter.notifyItemRemoved(index);
        } catch (Exception ex) {
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cpu_cooldown);
        ButterKnife.bind(this);
        adService = new SmartInterstitialServiceConnection(this, true);
        EventTracker.logEvent(this, "Cooldown");
        recyclerView.setItemAnimator(new jp.wasabeef.recyclerview.animators.SlideInLeftAnimator());
        // The adapter wraps the fragment's static list directly, so removals here also change what
        // that fragment holds.
        adapter = new CpuAppsAdapter(CPUCoolerFragment.appList);
        LinearLayoutManager mLayoutManager=new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new jp.wasabeef.recyclerview.animators.SlideInUpAnimator(new OvershootInterpolator(1)));
        recyclerView.computeHorizontalScrollExtent();
        recyclerView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        try {
            // All steps are posted from onCreate with absolute delays measured from now: 0, 900,
            // 1600, 2400, 3200, 4100 and 5000 ms. Changing one delay does not shift the others.
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    showStatus(getString(R.string.cpu_scanner1), 0);
                }
            }, 0);
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    if (isGone())
                        return;
                    removeItem(0);
                    showStatus(getString(R.string.cpu_scanner2), 1);
                }
            }, 900);
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    if (isGone())
                        return;
                    removeItem(0);
                    showStatus(getString(R.string.cpu_scanner3), 2);
                }
            }, 1600);
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    if (isGone())
                        return;
                    removeItem(0);
                    showStatus(getString(R.string.cpu_scanner4), 3);
                }
            }, 2400);
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    if (isGone())
                        return;
                    removeItem(0);
                    showStatus(getString(R.string.cpu_scanner4), 4);
                }
            }, 3200);
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    if (isGone())
                        return;
                    removeItem(0);
                    showStatus(getString(R.string.cpu_scanner4), 5);
                }
            }, 4100);
            // Last step at 5000 ms: the sixth removal, then it hides the scan views and reveals
            // the final container. The ad is shown only after the checkmark animation ends.
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    if (isGone())
                        return;
                    showStatus(getString(R.string.cpu_scanner4), 6);
                    removeItem(0);
                    cooldownAnimationContainer.setVisibility(View.GONE);
                    cooldownStatus.setVisibility(View.GONE);
                    recyclerViewContainer.setVisibility(View.GONE);
                    finalContainer.setVisibility(View.VISIBLE);
                    finalCheckmark.playAnimation();
                    finalCheckmark.addAnimatorListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animation) {
                        }
                        @Override
                        public void onAnimationEnd(Animator animation) {
                           adService.show();
                        }
                        @Override
                        public void onAnimationCancel(Animator animation) {
                        }
                        @Override
                        public void onAnimationRepeat(Animator animation) {
                        }
                    });
                }
            }, 5000);

        } catch (Exception ex) { }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        this.active = false;
        adService.unbind();
    }

    /**
     * Runs from the ad SDK's callback, so it is posted to the main looper before touching
     * activities. CLEAR_TOP with SINGLE_TOP reuses an existing MainActivity instead of stacking a
     * new one.
     */
    @Override
    public void onLoadComplete() {
        new Handler(getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(CooldownCpuActivity.this, MainActivity.class);
                intent.putExtra("ShowActionsDialog", 0);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);
                finish();
            }
        });
    }
}
