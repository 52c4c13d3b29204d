/*
 * Binds the six view fields of a CooldownCpuActivity in the constructor and clears them again in
 * unbind. The constructor looks up each view by resource id through the Butter Knife Finder, which
 * throws if a required view is missing, and the quoted field name is used in that failure message.
 * unbind nulls every bound field and then the target itself, so the activity must not touch these
 * views after unbinding, and a second unbind call throws.
 */
package com.system.shield.activities;

import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;

import com.airbnb.lottie.LottieAnimationView;
import com.system.shield.R;

@SuppressWarnings("unused")
public class CooldownCpuActivityUnbinder<T extends CooldownCpuActivity> implements Unbinder {
    /**
     * Holds the activity from construction until unbind; null here means the bindings have already
     * been cleared.
     */
    protected T target;

    public CooldownCpuActivityUnbinder(final T target, butterknife.internal.Finder finder, Object source) {
        this.target = target;
        // Each lookup requires the view to exist in the inflated layout and to have the given
        // class, so these ids must stay in the activity's layout.
        target.recyclerView = finder.findRequiredViewAsType(source, R.id.recycler_view, "field 'recyclerView'", RecyclerView.class);
        target.finalCheckmark = finder.findRequiredViewAsType(source, R.id.final_checkmark, "field 'finalCheckmark'", LottieAnimationView.class);
        target.cooldownAnimationContainer = finder.findRequiredViewAsType(source, R.id.cooldownAnimationContainer, "field 'cooldownAnimationContainer'", RelativeLayout.class);
        target.cooldownStatus = finder.findRequiredViewAsType(source, R.id.cooldownStatus, "field 'cooldownStatus'", LinearLayout.class);
        target.recyclerViewContainer = finder.findRequiredViewAsType(source, R.id.recyclerview_container, "field 'recyclerViewContainer'", RelativeLayout.class);
        target.finalContainer = finder.findRequiredViewAsType(source, R.id.final_container, "field 'finalContainer'", RelativeLayout.class);
    }

    @Override
    public void unbind() {
        T target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.recyclerView = null;
        target.finalCheckmark = null;
        target.cooldownAnimationContainer = null;
        target.cooldownStatus = null;
        target.recyclerViewContainer = null;
        target.finalContainer = null;

        // Clearing the target last is what makes any later unbind call fail with the
        // IllegalStateException above.
        this.target = null;
    }
}
