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
    private View boostButtonView;

    public DeviceBoosterFragmentUnbinder(final T target, butterknife.a.b_2 finder, Object source) {
        target.animatedComets = finder.d(source, R.id.animated_comets, "field 'animatedComets'", ImageView.class);
        target.animatedWave = finder.d(source, R.id.animated_wave, "field 'animatedWave'", ImageView.class);
        target.actionBackground = finder.c(source, R.id.action_bg, "field 'actionBackground'");

        View view;
        view = finder.c(source, R.id.boost_button, "field 'boostButton' and method 'onBoostClicked'");
        target.boostButton = finder.a(view, R.id.boost_button, "field 'boostButton'", ImageView.class);
        boostButtonView = view;
        boostButtonView.setOnClickListener(new butterknife.a.a() {
            @Override
            public void a(View clicked) {
                target.onBoostClicked();
            }
        });
        target.lottieBoostStatus = finder.d(source, R.id.anim_boost_status, "field 'lottieBoostStatus'", LottieAnimationView.class);
        target.lottieRocket = finder.d(source, R.id.anim_rocket, "field 'lottieRocket'", LottieAnimationView.class);
        target.lottieCheckmark = finder.d(source, R.id.final_checkmark, "field 'lottieCheckmark'", LottieAnimationView.class);
        target.optimizationSize = finder.d(source, R.id.optimization_size, "field 'optimizationSize'", TextView.class);
        target.status = finder.d(source, R.id.status, "field 'status'", TextView.class);
        target.memCpuDetails = finder.d(source, R.id.mem_cpu_details, "field 'memCpuDetails'", LinearLayout.class);
        target.processes = finder.d(source, R.id.processes, "field 'processes'", TextView.class);
        target.appused = finder.d(source, R.id.appsused, "field 'appused'", TextView.class);
        target.appsfreed = finder.d(source, R.id.appsfreed, "field 'appsfreed'", TextView.class);
        target.ramperct = finder.d(source, R.id.ramperct, "field 'ramperct'", TextView.class);
        target.usedram = finder.d(source, R.id.usedram, "field 'usedram'", TextView.class);
        target.totalram = finder.d(source, R.id.totalram, "field 'totalram'", TextView.class);
    }
}
