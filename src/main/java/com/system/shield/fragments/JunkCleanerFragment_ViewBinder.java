package com.system.shield.fragments;

import butterknife.Unbinder;

@SuppressWarnings("unused")
public final class JunkCleanerFragment_ViewBinder implements butterknife.a.c<JunkCleanerFragment> {
    @Override
    public Unbinder a(butterknife.a.b_2 finder, JunkCleanerFragment target, Object source) {
        return new JunkCleanerFragmentUnbinder<>(target, finder, source);
    }
}
