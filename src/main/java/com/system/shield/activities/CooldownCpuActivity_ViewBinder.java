package com.system.shield.activities;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class CooldownCpuActivity_ViewBinder implements ViewBinder<CooldownCpuActivity> {
  @Override
  public Unbinder bind(Finder finder, CooldownCpuActivity target, Object source) {
    return new CooldownCpuActivityUnbinder<>(target, finder, source);
  }
}
