/*
 * Connects the fragment's bound view fields: bind returns a new
 * ResloveProblemDetailsFragmentBinder built from the target fragment, the finder and the source.
 */
package com.system.shield.problems.fragments;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class ResloveProblemDetailsFragment_ViewBinder implements ViewBinder<ResloveProblemDetailsFragment> {
  @Override
  public Unbinder bind(Finder finder, ResloveProblemDetailsFragment target,
      Object source) {
    return new ResloveProblemDetailsFragmentBinder<>(target, finder, source);
  }
}
