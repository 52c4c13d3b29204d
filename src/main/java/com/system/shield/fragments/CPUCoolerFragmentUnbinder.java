package com.system.shield.fragments;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;

import com.airbnb.lottie.LottieAnimationView;
import com.system.shield.R;

@SuppressWarnings("unused")
public class CPUCoolerFragmentUnbinder<T extends CPUCoolerFragment> implements Unbinder {

    private View cleanButtonView;

    public CPUCoolerFragmentUnbinder(final T target, butterknife.a.b_2 finder, Object source) {
        target.animatedComets = finder.d(source, R.id.animated_comets, "field 'animatedComets'", ImageView.class);
        target.animatedWave = finder.d(source, R.id.animated_wave, "field 'animatedWave'", ImageView.class);
        target.actionBackground = finder.c(source, R.id.action_bg, "field 'actionBackground'");

        View view;
        view = finder.c(source, R.id.cooldown_button, "field 'cleanButton' and method 'onCooldownClicked'");
        target.cleanButton = finder.a(view, R.id.cooldown_button, "field 'cleanButton'", ImageView.class);
        cleanButtonView = view;
        cleanButtonView.setOnClickListener(new butterknife.a.a() {
            @Override
            public void a(View clicked) {
                target.onCooldownClicked();
            }
        });
        target.animCooldownRequired = finder.d(source, R.id.anim_cooldown_required, "field 'animCooldownRequired'", LottieAnimationView.class);
        target.animCpuOk = finder.d(source, R.id.anim_cpu_ok, "field 'animCpuOk'", LottieAnimationView.class);
        target.batterytemp = finder.d(source, R.id.batterytemp, "field 'batterytemp'", TextView.class);
        target.tvStatus = finder.d(source, R.id.showmain, "field 'tvStatus'", TextView.class);
        target.tvStatusSecondary = finder.d(source, R.id.showsec, "field 'tvStatusSecondary'", TextView.class);
        target.nooverheating = finder.d(source, R.id.nooverheating, "field 'nooverheating'", TextView.class);
        target.appDetails = finder.d(source, R.id.app_details, "field 'appDetails'", RelativeLayout.class);
        target.recyclerView = finder.d(source, R.id.recycler_view, "field 'recyclerView'", RecyclerView.class);
    }
}
