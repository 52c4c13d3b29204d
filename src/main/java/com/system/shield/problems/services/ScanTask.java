/*
 * Animates a package scan on a background thread while updating a progress arc and an issue
 * counter on the UI thread. The constructor keeps the app problems for matching by package name
 * and counts every other problem up front. onPreExecute records the total, then doInBackground
 * steps through the packages with short sleeps, publishes the scanned count each time, switches to
 * phase 2 and publishes once more. The first update that runs in phase 2 shows the result and
 * tells the listener the scan finished: at once if the count is zero, otherwise when an arc
 * animation ends.
 */
package com.system.shield.problems.services;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.AsyncTask;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.system.shield.R;
import com.system.shield.engine.animation.ArcTranslateAnimation;
import com.system.shield.engine.model.ScanListener;
import com.system.shield.core.model.Problem;
import com.system.shield.core.problems.AppProblem;
import com.system.shield.misc.ArcProgress;
import com.system.shield.problems.activities.ScanningActivity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class ScanTask extends AsyncTask<Void, Integer, Void> {


    private List<PackageInfo> packages;
    /**
     * Set on the UI thread in onPreExecute and used as the divisor for the percentage.
     */
    private int totalPackages;
    private ImageView threatImage;
    private TextView threatText;
    private TextView progressText;
    private ArcProgress scanProgress;
    private TextView issuesText;
    private TextView stepText;
    private Collection<AppProblem> threats;
    /**
     * Starts at the number of non-app problems and grows by one for each scanned package that
     * matches an app problem.
     */
    private int threatCount;
    ScanListener listener;
    /**
     * Written through pause and resume from other threads and read by the background loop on every
     * pass.
     */
    private boolean paused = false;
    private boolean running = true;
    private Context context;

    /**
     * Counts finished result displays; the animation path notifies the listener only when this
     * first reaches 1.
     */
    private int finishedAnimations;
    /**
     * 1 while scanning and 2 after the loop; onProgressUpdate reads it when it runs, not when the
     * progress was published.
     */
    private int phase = 1;

    /**
     * Looks up the result views with findViewById, so it must be created after the activity's
     * layout is set. Example: five problems, three of them AppProblem, give threats of size 3 and
     * threatCount 2.
     */
    public ScanTask(final ScanningActivity context, List<PackageInfo> packages, Collection<Problem> issues) {
        this.context = context;
        this.packages = packages;
        this.threatCount = 0;
        this.threats = new ArrayList<>();
        for (Problem i : issues) {
            if (i.getType() == Problem.ProblemType.AppProblem)
                threats.add((AppProblem) i);
            else
                this.threatCount++;
        }

        progressText = context.findViewById(R.id.tv_progress);
        issuesText = context.findViewById(R.id.bottomIssues);
        threatImage = context.findViewById(R.id.img_threat);
        threatText = context.findViewById(R.id.tv_threat);
        stepText = context.findViewById(R.id.tv_step);
        scanProgress = context.findViewById(R.id.scan_progress);
    }

    @Override
    protected Void doInBackground(Void... voids) {
        try {
            // Shows 0% before the first sleep.
            publishProgress(0);

            int scanned = 0;
            // The index only advances while not paused, so pause() holds the loop on the same
            // package. isCancelled() is true as soon as cancel() is called, paused or not;
            // onCancelled, which clears running, runs only after this method returns.
            for (int i = 0; running && !isCancelled() && i < packages.size(); ) {
                // Math.random() is in [0, 1), so the cast gives 0 to 4 and the delay is 10 to 14
                // ms; e.g. 0.93 gives 4, then 14.
                int delay = (int) (5 * Math.random());
                delay += 10;

                // An interrupt here jumps to the catch, so phase 2 is never published.
                Thread.sleep(delay);

                if (!paused) {
                    // A package listed twice is matched and counted twice.
                    if (isThreatPackage(packages.get(i).packageName)) {
                        threatCount++;
                    }
                    scanned++;
                    i++;
                    publishProgress(scanned);
                }
            }
            phase = 2;
            // AsyncTask drops progress published after cancel, so a cancelled scan never shows its
            // result.
            publishProgress(scanned);
        } catch (InterruptedException e) {
            Log.w("APP", "Scanning task was interrupted");
        }
        return null;
    }

    /**
     * Exact, case-sensitive match by a linear search over the app problems.
     */
    boolean isThreatPackage(String pacakgeName) {
        boolean res = false;
        for (AppProblem t : threats) {
            if (t.getPackageName().equals(pacakgeName)) {
                res = true;
                break;
            }
        }

        return res;
    }

    /**
     * Completion is reported from onProgressUpdate and the animation listener instead.
     */
    @Override
    protected void onPostExecute(Void aVoid) {

    }

    @Override
    protected void onProgressUpdate(Integer... progress) {
        progressText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 32);
        // Integer percent; e.g. 37 of 120 packages gives 3700 / 120 = 30.
        int value = progress[0] * 100 / totalPackages;
        progressText.setText("");
        scanProgress.setSuffixText("");
        scanProgress.setProgress(value);
        if (phase == 1) {
            issuesText.setText(String.valueOf(this.threatCount));
        } else {
            // The image is hidden just below, so only the first update that runs in phase 2 shows
            // the result; later ones only move the arc.
            if (threatImage.getVisibility() != View.VISIBLE) return;

            issuesText.setText(String.valueOf(threatCount));
            threatImage.setVisibility(View.GONE);
            // With a zero count the listener is called directly and the method returns before the
            // step text is set; without a listener it falls through and sets it.
            if (this.threatCount == 0) {
                issuesText.setVisibility(View.GONE);
                threatText.setText(String.valueOf(0));
                threatText.setVisibility(View.VISIBLE);
                finishedAnimations++;
                if (listener != null) {
                    listener.onScanFinished();
                    return;
                }
            } else {
                animateIssue(issuesText, threatText);
                issuesText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
            }
            stepText.setText(context.getResources().getString(R.string.scan_completed));
        }
    }

    private void animateIssue(final View view, final View target) {
        // Posting defers measuring until the view's queue runs, when width, height and screen
        // position are available.
        view.post(new Runnable() {
            @Override
            public void run() {
                int[] start = new int[2];
                view.getLocationOnScreen(start);

                // Start is the counter's bottom centre and end the target's centre; e.g. counter
                // at (100, 400) sized 80×40 and target at (300, 100) sized 60×40 give (140, 440),
                // (330, 120) and deltas (190, −320).
                start[0] += view.getWidth() / 2;
                start[1] += view.getHeight();

                int[] end = new int[2];
                target.getLocationOnScreen(end);
                end[0] += target.getWidth() / 2;
                end[1] = end[1] + target.getHeight() / 2;

                TranslateAnimation mTranslateAnimation = new ArcTranslateAnimation(0, end[0] - start[0],
                        0, end[1] - start[1], end[0] - start[0], -200);
                // Keeps the counter at the target after the 800 ms run instead of snapping back.
                mTranslateAnimation.setFillAfter(true);
                mTranslateAnimation.setDuration(800);
                mTranslateAnimation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        finishedAnimations++;
                        // Only the first completion notifies the listener.
                        if (finishedAnimations == 1)
                            if (listener != null)
                                listener.onScanFinished();
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
                view.startAnimation(mTranslateAnimation);
            }
        });
    }

    /**
     * The current sleep still finishes before the loop sees the pause.
     */
    public void pause() {
        paused = true;
    }

    public void resume() {
        paused = false;
    }

    public void setListener(ScanListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onCancelled() {
        running = false;
    }

    @Override
    protected void onPreExecute() {
        // Runs on the UI thread before doInBackground, so the total is set before any progress
        // update.
        totalPackages = packages.size();
    }
}
