package com.system.shield.fragments;

/**
 * Common base of the tabs that keep their own state (problems, app manager); all tab behaviour
 * lives in MainTabFragment.
 */
abstract public class BaseFragment extends MainTabFragment {
}
