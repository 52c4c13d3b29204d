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

    protected T target;
    private View cleanButtonView;

    public JunkCleanerFragmentUnbinder(final T target, butterknife.internal.Finder finder, Object source) {
        this.target = target;
        target.animatedComets = finder.findRequiredViewAsType(source, R.id.animated_comets, "field 'animatedComets'", ImageView.class);
        target.animatedWave = finder.findRequiredViewAsType(source, R.id.animated_wave, "field 'animatedWave'", ImageView.class);
        target.junkCleanButtonBg = finder.findRequiredView(source, R.id.action_bg, "field 'junkCleanButtonBg'");

        View view;
        view = finder.findRequiredView(source, R.id.clean_button, "field 'cleanButton' and method 'onCleanClicked'");
        target.cleanButton = finder.castView(view, R.id.clean_button, "field 'cleanButton'", ImageView.class);
        cleanButtonView = view;
        cleanButtonView.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onCleanClicked();
            }
        });
        target.animJunkCleanRequired = finder.findRequiredViewAsType(source, R.id.anim_junk_clean_required, "field 'animJunkCleanRequired'", LottieAnimationView.class);
        target.animNoJunk = finder.findRequiredViewAsType(source, R.id.anim_no_junk, "field 'animNoJunk'", LottieAnimationView.class);
        target.cacheProgress = finder.findRequiredViewAsType(source, R.id.cache_progress_value, "field 'cacheProgress'", ImageView.class);
        target.tempProgress = finder.findRequiredViewAsType(source, R.id.tmp_progress_value, "field 'tempProgress'", ImageView.class);
        target.residualProgress = finder.findRequiredViewAsType(source, R.id.residual_progress_value, "field 'residualProgress'", ImageView.class);
        target.systemProgress = finder.findRequiredViewAsType(source, R.id.system_progress_value, "field 'systemProgress'", ImageView.class);
        target.statusText = finder.findRequiredViewAsType(source, R.id.junk_status_text, "field 'statusText'", TextView.class);
        target.junkDetails = finder.findRequiredViewAsType(source, R.id.junk_details, "field 'junkDetails'", LinearLayout.class);
        target.cacheValue = finder.findRequiredViewAsType(source, R.id.cache_value, "field 'cacheValue'", TextView.class);
        target.tempValue = finder.findRequiredViewAsType(source, R.id.tmp_value, "field 'tempValue'", TextView.class);
        target.residualValue = finder.findRequiredViewAsType(source, R.id.residual_value, "field 'residualValue'", TextView.class);
        target.systemValue = finder.findRequiredViewAsType(source, R.id.system_value, "field 'systemValue'", TextView.class);
    }

    @Override
    public void unbind() {
        T target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.animatedComets = null;
        target.animatedWave = null;
        target.junkCleanButtonBg = null;
        target.cleanButton = null;
        target.animJunkCleanRequired = null;
        target.animNoJunk = null;
        target.cacheProgress = null;
        target.tempProgress = null;
        target.residualProgress = null;
        target.systemProgress = null;
        target.statusText = null;
        target.junkDetails = null;
        target.cacheValue = null;
        target.tempValue = null;
        target.residualValue = null;
        target.systemValue = null;

        cleanButtonView.setOnClickListener(null);
        cleanButtonView = null;

        this.target = null;
    }

}
