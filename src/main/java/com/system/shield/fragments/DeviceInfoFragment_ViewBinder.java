package com.system.shield.fragments;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class DeviceInfoFragment_ViewBinder implements ViewBinder<DeviceInfoFragment> {
  @Override
  public Unbinder bind(Finder finder, DeviceInfoFragment target, Object source) {
    return new DeviceInfoFragmentUnbinder<>(target, finder, source);
  }
}
