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

    protected T target;
    private View cleanButtonView;

    public CPUCoolerFragmentUnbinder(final T target, butterknife.internal.Finder finder, Object source) {
        this.target = target;
        target.animatedComets = finder.findRequiredViewAsType(source, R.id.animated_comets, "field 'animatedComets'", ImageView.class);
        target.animatedWave = finder.findRequiredViewAsType(source, R.id.animated_wave, "field 'animatedWave'", ImageView.class);
        target.actionBackground = finder.findRequiredView(source, R.id.action_bg, "field 'actionBackground'");

        View view;
        view = finder.findRequiredView(source, R.id.cooldown_button, "field 'cleanButton' and method 'onCooldownClicked'");
        target.cleanButton = finder.castView(view, R.id.cooldown_button, "field 'cleanButton'", ImageView.class);
        cleanButtonView = view;
        cleanButtonView.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onCooldownClicked();
            }
        });
        target.animCooldownRequired = finder.findRequiredViewAsType(source, R.id.anim_cooldown_required, "field 'animCooldownRequired'", LottieAnimationView.class);
        target.animCpuOk = finder.findRequiredViewAsType(source, R.id.anim_cpu_ok, "field 'animCpuOk'", LottieAnimationView.class);
        target.batterytemp = finder.findRequiredViewAsType(source, R.id.batterytemp, "field 'batterytemp'", TextView.class);
        target.tvStatus = finder.findRequiredViewAsType(source, R.id.showmain, "field 'tvStatus'", TextView.class);
        target.tvStatusSecondary = finder.findRequiredViewAsType(source, R.id.showsec, "field 'tvStatusSecondary'", TextView.class);
        target.nooverheating = finder.findRequiredViewAsType(source, R.id.nooverheating, "field 'nooverheating'", TextView.class);
        target.appDetails = finder.findRequiredViewAsType(source, R.id.app_details, "field 'appDetails'", RelativeLayout.class);
        target.recyclerView = finder.findRequiredViewAsType(source, R.id.recycler_view, "field 'recyclerView'", RecyclerView.class);
    }

    @Override
    public void unbind() {
        T target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.animatedComets = null;
        target.animatedWave = null;
        target.actionBackground = null;
        target.cleanButton = null;
        target.animCooldownRequired = null;
        target.animCpuOk = null;
        target.batterytemp = null;
        target.tvStatus = null;
        target.tvStatusSecondary = null;
        target.nooverheating = null;
        target.appDetails = null;
        target.recyclerView = null;

        cleanButtonView.setOnClickListener(null);
        cleanButtonView = null;

        this.target = null;
    }
}
