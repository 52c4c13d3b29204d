/*
 * Shows one icon per AppInfo, inflated from item_recent_app, and nothing else of the app. The list
 * is held by reference and its size read on each call, so the caller must notify the adapter after
 * changing it.
 */
package com.system.shield.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.system.shield.R;
import com.system.shield.models.AppInfo;

import java.util.List;

/**
 * The CPU cooler tab's row of app icons.
 */
public class RecentAppsAdapter extends RecyclerView.Adapter<RecentAppsAdapter.ViewHolder> {
    private List<AppInfo> apps;

    public RecentAppsAdapter(List<AppInfo> apps) {
        this.apps = apps;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false: RecyclerView attaches the row, the parent only gives layout
        // params.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_recent_app, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.icon.setImageDrawable(apps.get(position).getIcon());
    }

    @Override
    public int getItemCount() {
        return apps.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView icon;

        ViewHolder(View view) {
            super(view);
            // item_recent_app must contain app_icon, or binding fails on a null view.
            icon = view.findViewById(R.id.app_icon);
        }
    }
}
