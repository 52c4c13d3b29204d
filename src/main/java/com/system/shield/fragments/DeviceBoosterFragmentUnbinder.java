package com.system.shield.fragments;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;

import com.airbnb.lottie.LottieAnimationView;
import com.system.shield.R;

@SuppressWarnings("unused")
public class DeviceBoosterFragmentUnbinder<T extends DeviceBoosterFragment> implements Unbinder {
    protected T target;
    private View boostButtonView;

    public DeviceBoosterFragmentUnbinder(final T target, butterknife.internal.Finder finder, Object source) {
        this.target = target;
        target.animatedComets = finder.findRequiredViewAsType(source, R.id.animated_comets, "field 'animatedComets'", ImageView.class);
        target.animatedWave = finder.findRequiredViewAsType(source, R.id.animated_wave, "field 'animatedWave'", ImageView.class);
        target.actionBackground = finder.findRequiredView(source, R.id.action_bg, "field 'actionBackground'");

        View view;
        view = finder.findRequiredView(source, R.id.boost_button, "field 'boostButton' and method 'onBoostClicked'");
        target.boostButton = finder.castView(view, R.id.boost_button, "field 'boostButton'", ImageView.class);
        boostButtonView = view;
        boostButtonView.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onBoostClicked();
            }
        });
        target.lottieBoostStatus = finder.findRequiredViewAsType(source, R.id.anim_boost_status, "field 'lottieBoostStatus'", LottieAnimationView.class);
        target.lottieRocket = finder.findRequiredViewAsType(source, R.id.anim_rocket, "field 'lottieRocket'", LottieAnimationView.class);
        target.lottieCheckmark = finder.findRequiredViewAsType(source, R.id.final_checkmark, "field 'lottieCheckmark'", LottieAnimationView.class);
        target.optimizationSize = finder.findRequiredViewAsType(source, R.id.optimization_size, "field 'optimizationSize'", TextView.class);
        target.status = finder.findRequiredViewAsType(source, R.id.status, "field 'status'", TextView.class);
        target.memCpuDetails = finder.findRequiredViewAsType(source, R.id.mem_cpu_details, "field 'memCpuDetails'", LinearLayout.class);
        target.processes = finder.findRequiredViewAsType(source, R.id.processes, "field 'processes'", TextView.class);
        target.appused = finder.findRequiredViewAsType(source, R.id.appsused, "field 'appused'", TextView.class);
        target.appsfreed = finder.findRequiredViewAsType(source, R.id.appsfreed, "field 'appsfreed'", TextView.class);
        target.ramperct = finder.findRequiredViewAsType(source, R.id.ramperct, "field 'ramperct'", TextView.class);
        target.usedram = finder.findRequiredViewAsType(source, R.id.usedram, "field 'usedram'", TextView.class);
        target.totalram = finder.findRequiredViewAsType(source, R.id.totalram, "field 'totalram'", TextView.class);
    }

    @Override
    public void unbind() {
        T target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.animatedComets = null;
        target.animatedWave = null;
        target.actionBackground = null;
        target.boostButton = null;
        target.lottieBoostStatus = null;
        target.lottieRocket = null;
        target.lottieCheckmark = null;
        target.optimizationSize = null;
        target.status = null;
        target.memCpuDetails = null;
        target.processes = null;
        target.appused = null;
        target.appsfreed = null;
        target.ramperct = null;
        target.usedram = null;
        target.totalram = null;

        boostButtonView.setOnClickListener(null);
        boostButtonView = null;

        this.target = null;
    }
}
