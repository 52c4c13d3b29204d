/*
 * Connects a CPUCoolerFragment to its views by passing the target, finder and source to a new
 * CPUCoolerFragmentUnbinder.
 */
package com.system.shield.fragments;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class CPUCoolerFragment_ViewBinder implements ViewBinder<CPUCoolerFragment> {
  @Override
  public Unbinder bind(Finder finder, final CPUCoolerFragment target, Object source) {
    return new CPUCoolerFragmentUnbinder<>(target, finder, source);
  }
}
