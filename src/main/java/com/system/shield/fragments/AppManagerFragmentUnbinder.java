package com.system.shield.fragments;

import android.widget.ProgressBar;

import butterknife.Unbinder;

import com.system.shield.R;

@SuppressWarnings("unused")
public class AppManagerFragmentUnbinder<T extends AppManagerFragment> implements Unbinder {
    private T target;

    public AppManagerFragmentUnbinder(T target, butterknife.internal.Finder finder, Object source) {
        this.target = target;
        target.progressBar = finder.findRequiredViewAsType(source, R.id.progressBar, "field 'progressBar'", ProgressBar.class);
    }

    @Override
    public void unbind() {
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        target.progressBar = null;
        target = null;
    }
}
