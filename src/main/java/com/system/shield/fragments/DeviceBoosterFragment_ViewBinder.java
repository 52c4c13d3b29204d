package com.system.shield.fragments;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class DeviceBoosterFragment_ViewBinder implements ViewBinder<DeviceBoosterFragment> {
  @Override
  public Unbinder bind(Finder finder, DeviceBoosterFragment target, Object source) {
    return new DeviceBoosterFragmentUnbinder<>(target, finder, source);
  }
}
