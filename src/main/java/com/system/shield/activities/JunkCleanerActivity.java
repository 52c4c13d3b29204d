package com.system.shield.activities;

import android.animation.Animator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.animation.OvershootInterpolator;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.system.shield.R;
import com.system.shield.adapters.JunkAdapter;
import com.system.shield.models.AppItem;
import com.system.shield.utils.apps.AppUtils;

import org.fentavik.ads.services.SmartInterstitialServiceConnection;
import org.fentavik.banner.BannerLoadListener;
import org.fentavik.tracking.EventTracker;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Screen that animates a junk scan: it ticks through installed app paths, adds four list entries,
 * removes them, then reports the size passed in the "junk" extra and shows an ad.
 */
public class JunkCleanerActivity extends Activity implements BannerLoadListener {
    Context context = this;
    TextView filesText;
    TextView scanningText;
    TextView resultText;
    Timer timer;
    int scanIndex = 0;
    PackageManager packageManager;
    List<ApplicationInfo> installedApps;
    public List<AppItem> junkItems;
    RecyclerView recyclerView;
    JunkAdapter adapter;
    SmartInterstitialServiceConnection adService;

    private boolean active = true;

    @Override
    public void onBackPressed() {
        // Back is ignored while the cleanup runs.
    }

    private void addJunkItem(String text, int position) {
        AppItem appInfo = new AppItem();
        // The index is in the range 0 to size-1 because Math.random() is below 1. With an empty
        // installed-app list, get(0) would throw.
        int random = (int)(Math.random() * installedApps.size());
        appInfo.setIcon(AppUtils.getAppIcon(context, installedApps.get(random).packageName));
        appInfo.setName(installedApps.get(random).dataDir);
        // Insertion index equals the step number, 0 to 3, so each add lands at the end of the list
        // at that moment. The adapter is notified at the same index.
        junkItems.add(position, appInfo);
        adapter.notifyItemInserted(position);
    }

    private boolean isGone() {
        if (isFinishing())
            return true;
        if (active && !(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && isDestroyed())) {
            return false;
        }
        return true;
    }

    /**
     * No guard here, unlike CooldownCpuActivity.removeItem. The four removals at 5000 to 8000 ms
     * rely on the four adds before them having run.
     */
    private void removeItem(int index) {
        junkItems.remove(index);
        adapter.notifyItemRemoved(index);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getIntent().getExtras();
        setContentView(R.layout.scanning_garbage);
        filesText = findViewById(R.id.files);
        scanningText = findViewById(R.id.scanning);
        resultText = findViewById(R.id.cleanup_result);
        junkItems = new ArrayList<>();
        adService = new SmartInterstitialServiceConnection(this, true);
        EventTracker.logEvent(this, "CleanJunk");
        packageManager = getPackageManager();
        installedApps = packageManager.getInstalledApplications(0);
        // Every 80 ms the timer shows the next app's sourceDir, hopping to the UI thread because
        // TimerTask runs on a background thread. It cancels itself after the last app. The 8000 ms
        // step also cancels it if the timer is still running, and onDestroy if the screen goes
        // first.
        timer = new Timer();
        timer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // scanIndex is touched only on the UI thread, so reads and increments do
                        // not race.
                        if(scanIndex < installedApps.size()) {
                            filesText.setText(""+installedApps.get(scanIndex).sourceDir);
                            scanIndex ++;
                        } else {
                            timer.cancel();
                            timer.purge();
                        }
                    }
                });
            }
        }, 80, 80);
        recyclerView = findViewById(R.id.recycler_view);
        recyclerView.setItemAnimator(new jp.wasabeef.recyclerview.animators.SlideInLeftAnimator());
        recyclerView.addItemDecoration(new DividerDecoration(this));
        adapter = new JunkAdapter(junkItems);
        LinearLayoutManager mLayoutManager=new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new jp.wasabeef.recyclerview.animators.SlideInUpAnimator(new OvershootInterpolator(1)));
        recyclerView.computeHorizontalScrollExtent();
        recyclerView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        recyclerView.addItemDecoration(new DividerDecoration(this));
        // Steps use absolute delays from onCreate: adds at 1000 to 4000 ms, removals at 5000 to
        // 8000 ms. Every add must fire before the removals start.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                if (isGone())
                    return;
                addJunkItem(getString(R.string.cpu_scanner1), 0);
            }
        }, 1000);
        new Handler().postDelayed(new Runnable() {
            public void run() {
                if (isGone())
                    return;
                addJunkItem(getString(R.string.cpu_scanner2), 1);
            }
        }, 2000);
        new Handler().postDelayed(new Runnable() {
            public void run() {
                if (isGone())
                    return;
                addJunkItem(getString(R.string.cpu_scanner3), 2);
            }
        }, 3000);
        new Handler().postDelayed(new Runnable() {
            public void run() {
                if (isGone())
                    return;
                addJunkItem(getString(R.string.cpu_scanner4), 3);
            }
        }, 4000);
        new Handler().postDelayed(new Runnable() {
            public void run() {
                if (isGone())
                    return;
                removeItem(0);
            }
        }, 5000);
        new Handler().postDelayed(new Runnable() {
            public void run() {
                if (isGone())
                    return;
                removeItem(0);
            }
        }, 6000);
        new Handler().postDelayed(new Runnable() {
            public void run() {
                if (isGone())
                    return;
                removeItem(0);
            }
        }, 7000);
        // Final step: stops the path ticker, clears its text, and builds the result from the
        // "junk" extra. That extra must be present in the launching intent.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                if (isGone())
                    return;
                removeItem(0);
                timer.cancel();
                timer.purge();
                filesText.setText("");
                resultText.setText(bundle.getString("junk") + " " + getString(R.string.MB_of_junk_files_are_cleared));
                findViewById(R.id.progress_container).setVisibility(View.GONE);
                findViewById(R.id.recycler_view_container).setVisibility(View.GONE);
                findViewById(R.id.final_container).setVisibility(View.VISIBLE);
                final LottieAnimationView cleared = findViewById(R.id.final_checkmark);
                cleared.playAnimation();
                cleared.addAnimatorListener(new Animator.AnimatorListener() {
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
        }, 8000);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        this.active = false;
        timer.cancel();
        adService.unbind();
    }

    /**
     * Posted to the main looper because the SDK callback may arrive off the UI thread. It returns
     * to an existing MainActivity and closes this screen.
     */
    @Override
    public void onLoadComplete() {
        new Handler(getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(context, MainActivity.class);
                intent.putExtra("ShowActionsDialog", 0);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);
                finish();
            }
        });
    }

    /**
     * Draws the line_divvide drawable under each visible child, spanning the padded width. Its
     * height is the drawable's intrinsic height.
     */
    public class DividerDecoration extends RecyclerView.ItemDecoration {
        private Drawable divider;

        public DividerDecoration(Context context) {
            // getDrawable with a theme exists only from Lollipop, so older versions use the
            // unthemed overload.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                this.divider = context.getResources().getDrawable(R.drawable.line_divvide, context.getTheme());
            } else {
                this.divider = context.getResources().getDrawable(R.drawable.line_divvide);
            }
        }

        @Override
        public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
            int dividerLeft = parent.getPaddingLeft();
            int dividerRight = parent.getWidth() - parent.getPaddingRight();

            int childCount = parent.getChildCount();
            for (int i = 0; i < childCount; i++) {
                View child = parent.getChildAt(i);

                RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();

                // The bottom margin is included so the line sits below the child's margin, not
                // over it.
                int dividerTop = child.getBottom() + params.bottomMargin;
                int dividerBottom = dividerTop + divider.getIntrinsicHeight();

                divider.setBounds(dividerLeft, dividerTop, dividerRight, dividerBottom);
                divider.draw(c);
            }
        }
    }
}
