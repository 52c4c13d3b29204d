package com.system.shield.fragments;

import android.widget.ProgressBar;

import butterknife.Unbinder;

import com.system.shield.R;

@SuppressWarnings("unused")
public class AppManagerFragmentUnbinder<T extends AppManagerFragment> implements Unbinder {
    public AppManagerFragmentUnbinder(T target, butterknife.internal.Finder finder, Object source) {
        target.progressBar = finder.findRequiredViewAsType(source, R.id.progressBar, "field 'progressBar'", ProgressBar.class);
    }
}
