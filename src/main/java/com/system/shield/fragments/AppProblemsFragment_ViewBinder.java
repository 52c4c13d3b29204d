/*
 * Hooks AppProblemsFragment into ButterKnife: bind returns an AppProblemsFragmentUnbinder built
 * from the target, finder and source.
 */
package com.system.shield.fragments;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class AppProblemsFragment_ViewBinder implements ViewBinder<AppProblemsFragment> {
  @Override
  public Unbinder bind(Finder finder, AppProblemsFragment target,
      Object source) {
    return new AppProblemsFragmentUnbinder<>(target, finder, source);
  }
}
