/*
 * Copies nine views of the problem-details layout into the fragment's fields when constructed, and
 * sets those fields back to null in unbind. The app views (icon, name, problem list, uninstall and
 * trust buttons) and the system-setting views (ignore and open buttons) are looked up together, so
 * the layout must contain both groups.
 */
package com.system.shield.problems.fragments;

import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;

import com.system.shield.R;

public class ResloveProblemDetailsFragmentBinder<T extends ResloveProblemDetailsFragment> implements Unbinder {
    private T target;

    public ResloveProblemDetailsFragmentBinder(T target, butterknife.internal.Finder finder, Object source) {
        this.target = target;
        // findRequiredViewAsType fails when source has no view with this id or the view is not of
        // the given class; the quoted field name is used in that failure's message.
        target.ll_layout_for_app = finder.findRequiredViewAsType(source, R.id.ll_layout_for_app, "field 'll_layout_for_app'", LinearLayout.class);
        target.rv_warning_problem = finder.findRequiredViewAsType(source, R.id.rv_warning_problem, "field 'rv_warning_problem'", RecyclerView.class);
        target.bt_uninstall_app = finder.findRequiredViewAsType(source, R.id.bt_uninstall_app, "field 'bt_uninstall_app'", Button.class);
        target.bt_trust_app = finder.findRequiredViewAsType(source, R.id.bt_trust_app, "field 'bt_trust_app'", Button.class);
        target.iv_icon_app = finder.findRequiredViewAsType(source, R.id.iv_icon_app, "field 'iv_icon_app'", ImageView.class);
        target.tv_app_name = finder.findRequiredViewAsType(source, R.id.tv_app_name, "field 'tv_app_name'", TextView.class);
        target.ll_layout_for_system = finder.findRequiredViewAsType(source, R.id.ll_layout_for_system, "field 'll_layout_for_system'", LinearLayout.class);
        target.bt_ignore_setting = finder.findRequiredViewAsType(source, R.id.bt_ignore_setting, "field 'bt_ignore_setting'", Button.class);
        target.bt_open_setting = finder.findRequiredViewAsType(source, R.id.bt_open_setting, "field 'bt_open_setting'", Button.class);
    }

    @Override
    public void unbind() {
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Clearing every field lets the views of a destroyed layout be released while the fragment
        // lives on; target is nulled last, so a second unbind hits the check above and throws.
        target.ll_layout_for_app = null;
        target.rv_warning_problem = null;
        target.bt_uninstall_app = null;
        target.bt_trust_app = null;
        target.iv_icon_app = null;
        target.tv_app_name = null;
        target.ll_layout_for_system = null;
        target.bt_ignore_setting = null;
        target.bt_open_setting = null;
        target = null;
    }
}
