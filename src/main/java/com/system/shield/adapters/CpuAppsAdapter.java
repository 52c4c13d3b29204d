/*
 * Binds each AppInfo's icon and name into a row inflated from a layout chosen at construction. The
 * public constructor uses item_cpu_app; the package-private one lets subclasses such as
 * JunkAdapter pass their own layout, which must contain app_icon and app_name. The list is held by
 * reference, so the caller's changes show only after it notifies the adapter.
 */
package com.system.shield.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.system.shield.R;
import com.system.shield.models.AppInfo;

import java.util.List;

/**
 * The cooldown screen's row of apps (icon and size), on the CPU cooler tab's list; the junk
 * cleaner's list uses it with its own row layout.
 */
public class CpuAppsAdapter extends RecyclerView.Adapter<CpuAppsAdapter.ViewHolder> {
    /**
     * The wildcard lets subclasses pass lists of an AppInfo subtype.
     */
    private List<? extends AppInfo> apps;
    private final int layout;

    public CpuAppsAdapter(List<AppInfo> apps) {
        this(apps, R.layout.item_cpu_app);
    }

    CpuAppsAdapter(List<? extends AppInfo> apps, int layout) {
        this.apps = apps;
        this.layout = layout;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds rows itself; the parent only supplies
        // layout params.
        View view = LayoutInflater.from(parent.getContext()).inflate(layout, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        AppInfo app = apps.get(position);
        holder.icon.setImageDrawable(app.getIcon());
        holder.name.setText(app.getName());
    }

    @Override
    public int getItemCount() {
        return apps.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView icon;
        TextView name;

        ViewHolder(View view) {
            super(view);
            // Both ids must exist in the layout, or onBindViewHolder fails on a null view.
            icon = view.findViewById(R.id.app_icon);
            name = view.findViewById(R.id.app_name);
        }
    }
}
