/*
 * Connects a BatterySaverFragment to its views by passing the target, finder and source to a new
 * BatterySaverFragmentUnbinder.
 */
package com.system.shield.fragments;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class BatterySaverFragment_ViewBinder implements ViewBinder<BatterySaverFragment> {
  @Override
  public Unbinder bind(Finder finder, final BatterySaverFragment target, Object source) {
    return new BatterySaverFragmentUnbinder<>(target, finder, source);
  }
}
