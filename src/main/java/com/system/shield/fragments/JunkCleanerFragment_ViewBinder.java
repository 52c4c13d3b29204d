package com.system.shield.fragments;

import butterknife.Unbinder;

@SuppressWarnings("unused")
public final class JunkCleanerFragment_ViewBinder implements butterknife.internal.ViewBinder<JunkCleanerFragment> {
    @Override
    public Unbinder bind(butterknife.internal.Finder finder, JunkCleanerFragment target, Object source) {
        return new JunkCleanerFragmentUnbinder<>(target, finder, source);
    }
}
