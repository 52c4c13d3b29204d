package com.system.shield.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.system.shield.R;
import com.system.shield.models.AppItem;

import java.util.List;

/**
 * The junk cleaner's list: one row per junk entry, its app icon and its path.
 */
public class JunkAdapter extends RecyclerView.Adapter<JunkAdapter.ViewHolder> {
    private List<AppItem> items;

    public JunkAdapter(List<AppItem> items) {
        this.items = items;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_junk, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        AppItem item = items.get(position);
        holder.icon.setImageDrawable(item.getIcon());
        holder.path.setText(item.getName());
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView icon;
        TextView path;

        ViewHolder(View view) {
            super(view);
            icon = view.findViewById(R.id.junk_icon);
            path = view.findViewById(R.id.junk_path);
        }
    }
}
