package com.system.shield.apps.list;

import android.content.Context;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.system.shield.R;
import com.system.shield.apps.listeners.AppManagerListener;
import com.system.shield.fragments.AppManagerFragment;

import java.util.List;

/**
 * The app manager's rows: icon, name, apk size and a check box that reports each selection change
 * to the listener.
 */
public class SelectableAppAdapter extends RecyclerView.Adapter<SelectableAppAdapter.ViewHolder> {
    private AppManagerListener listener;
    private Context context;
    private List<ScanItem> apps;

    /**
     * selectAll needs no work here: the fragment's load task has already put every listed package
     * into the shared selection, which is what each row's check box shows.
     */
    public SelectableAppAdapter(AppManagerListener listener, Context context, List<ScanItem> apps, Boolean selectAll) {
        this.listener = listener;
        this.context = context;
        this.apps = apps;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with the constructor's context, not the parent's.
        View view = LayoutInflater.from(context).inflate(R.layout.item_selectable_app, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final ScanItem app = apps.get(position);
        holder.icon.setImageDrawable(app.getIcon());
        holder.name.setText(app.getName());
        // The boxed size is unboxed here, so it must not be null.
        holder.size.setText(Formatter.formatShortFileSize(context, app.getSize()));

        // The listener is detached while a recycled row takes this app's state, so only a tap
        // reports a change.
        holder.checkBox.setOnCheckedChangeListener(null);
        // The state comes from the shared set, not the row. A recycled row, or a new adapter,
        // therefore shows the current selection.
        holder.checkBox.setChecked(AppManagerFragment.selectedPackages.contains(app.getPackageName()));
        holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The listener, not the adapter, changes the shared set. The box shows the set's
                // state on the next bind.
                if (isChecked)
                    listener.onAppSelected(app.getPackageName());
                else
                    listener.onAppDeselected(app.getPackageName());
            }
        });
    }

    @Override
    public int getItemCount() {
        return apps.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView icon;
        TextView name;
        TextView size;
        CheckBox checkBox;

        ViewHolder(View view) {
            super(view);
            icon = view.findViewById(R.id.app_icon);
            name = view.findViewById(R.id.app_name);
            size = view.findViewById(R.id.app_size);
            checkBox = view.findViewById(R.id.app_checkbox);
        }
    }
}
