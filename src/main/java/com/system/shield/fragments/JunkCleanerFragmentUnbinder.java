package com.system.shield.fragments;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;

import com.airbnb.lottie.LottieAnimationView;
import com.system.shield.R;

@SuppressWarnings("unused")
public class JunkCleanerFragmentUnbinder<T extends JunkCleanerFragment> implements Unbinder {

    private View cleanButtonView;

    public JunkCleanerFragmentUnbinder(final T target, butterknife.a.b_2 finder, Object source) {
        target.animatedComets = finder.d(source, R.id.animated_comets, "field 'animatedComets'", ImageView.class);
        target.animatedWave = finder.d(source, R.id.animated_wave, "field 'animatedWave'", ImageView.class);
        target.junkCleanButtonBg = finder.c(source, R.id.action_bg, "field 'junkCleanButtonBg'");

        View view;
        view = finder.c(source, R.id.clean_button, "field 'cleanButton' and method 'onCleanClicked'");
        target.cleanButton = finder.a(view, R.id.clean_button, "field 'cleanButton'", ImageView.class);
        cleanButtonView = view;
        cleanButtonView.setOnClickListener(new butterknife.a.a() {
            @Override
            public void a(View clicked) {
                target.onCleanClicked();
            }
        });
        target.animJunkCleanRequired = finder.d(source, R.id.anim_junk_clean_required, "field 'animJunkCleanRequired'", LottieAnimationView.class);
        target.animNoJunk = finder.d(source, R.id.anim_no_junk, "field 'animNoJunk'", LottieAnimationView.class);
        target.cacheProgress = finder.d(source, R.id.cache_progress_value, "field 'cacheProgress'", ImageView.class);
        target.tempProgress = finder.d(source, R.id.tmp_progress_value, "field 'tempProgress'", ImageView.class);
        target.residualProgress = finder.d(source, R.id.residual_progress_value, "field 'residualProgress'", ImageView.class);
        target.systemProgress = finder.d(source, R.id.system_progress_value, "field 'systemProgress'", ImageView.class);
        target.statusText = finder.d(source, R.id.junk_status_text, "field 'statusText'", TextView.class);
        target.junkDetails = finder.d(source, R.id.junk_details, "field 'junkDetails'", LinearLayout.class);
        target.cacheValue = finder.d(source, R.id.cache_value, "field 'cacheValue'", TextView.class);
        target.tempValue = finder.d(source, R.id.tmp_value, "field 'tempValue'", TextView.class);
        target.residualValue = finder.d(source, R.id.residual_value, "field 'residualValue'", TextView.class);
        target.systemValue = finder.d(source, R.id.system_value, "field 'systemValue'", TextView.class);
    }

}
