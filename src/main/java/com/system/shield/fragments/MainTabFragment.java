package com.system.shield.fragments;

import android.content.Context;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.system.shield.ShieldApplication;
import com.system.shield.activities.MainActivity;

abstract public class MainTabFragment extends Fragment {

    private static int currentTab = -1;
    private boolean userVisible = false;

    abstract protected int getTabId();
    abstract protected String getTitle();

    protected int getCurrentTabIndex() { return currentTab; }
    protected ShieldApplication getShieldApplication() { return (ShieldApplication) getActivity().getApplication(); }
    protected MainActivity getMainActivity() { return (MainActivity) getActivity(); }
    public boolean isUserVisible() { return userVisible; }

    void refreshTab(int tabid) {
        if (getActivity() != null && currentTab == tabid) {
            ((MainActivity) getActivity()).updateNotifications();
        }
    }

    @Override
    public void setUserVisibleHint(boolean visible) {
        super.setUserVisibleHint(visible);
        userVisible = visible;
        MainActivity activity = getMainActivity();
        if (visible && activity != null) {
            TextView textView = activity.title;

            if (textView != null) {
                textView.setText(getTitle());
                currentTab = getTabId();
                refreshTab(currentTab);
            }
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        MainActivity activity = getMainActivity();
        if (userVisible && activity != null) {
            activity.title.setText(getTitle());
            currentTab = getTabId();
            refreshTab(currentTab);
        }
    }

}
