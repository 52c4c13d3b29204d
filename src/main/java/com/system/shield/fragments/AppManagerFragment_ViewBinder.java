/*
 * Hooks AppManagerFragment into ButterKnife: bind returns an AppManagerFragmentUnbinder built from
 * the target, finder and source.
 */
package com.system.shield.fragments;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class AppManagerFragment_ViewBinder implements ViewBinder<AppManagerFragment> {
  @Override
  public Unbinder bind(Finder finder, AppManagerFragment target,
      Object source) {
    return new AppManagerFragmentUnbinder<>(target, finder, source);
  }
}
