package com.system.shield.fragments;

import android.widget.ProgressBar;

import butterknife.Unbinder;

import com.system.shield.R;

@SuppressWarnings("unused")
public class AppManagerFragmentUnbinder<T extends AppManagerFragment> implements Unbinder {
    public AppManagerFragmentUnbinder(T target, butterknife.a.b_2 finder, Object source) {
        target.progressBar = finder.d(source, R.id.progressBar, "field 'progressBar'", ProgressBar.class);
    }
}
