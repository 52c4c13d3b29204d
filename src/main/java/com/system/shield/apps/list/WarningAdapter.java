/*
 * Builds every row's text once, in the constructor, from the given problem; binding only sets that
 * text. An app problem gives one row per permission, a system problem a single row with its
 * description, and the row count is fixed after construction.
 */
package com.system.shield.apps.list;

import android.content.pm.PackageManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.system.shield.R;
import com.system.shield.core.model.Problem;
import com.system.shield.core.problems.AppProblem;
import com.system.shield.core.problems.SystemProblem;
import com.system.shield.problems.activities.ThreatsActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * One row per warning of a problem: each risky permission of an app, or the description of a
 * setting.
 */
public class WarningAdapter extends RecyclerView.Adapter<WarningAdapter.ViewHolder> {

    /**
     * Filled only in the constructor; nothing adds to it later.
     */
    private List<String> warnings = new ArrayList<>();

    public WarningAdapter(ThreatsActivity activity, Problem problem) {
        // Every type other than AppProblem is cast to SystemProblem.
        if (problem.getType() == Problem.ProblemType.AppProblem) {
            PackageManager pm = activity.getPackageManager();
            for (String permission : ((AppProblem) problem).getPermissions()) {
                // The system's label where it knows the permission, otherwise its short name.
                try {
                    warnings.add(pm.getPermissionInfo(permission, 0).loadLabel(pm).toString());
                } catch (PackageManager.NameNotFoundException e) {
                    // Keeps the text after the last dot, so a.b.READ_SMS shows READ_SMS; with no
                    // dot, lastIndexOf gives -1 and the whole name is kept.
                    warnings.add(permission.substring(permission.lastIndexOf('.') + 1));
                }
            }
        } else {
            warnings.add(((SystemProblem) problem).getDescription(activity));
        }
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView text;

        ViewHolder(View itemView) {
            super(itemView);
            // row_warning must contain tv_warning, or onBindViewHolder fails on a null view.
            text = itemView.findViewById(R.id.tv_warning);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.row_warning, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.text.setText(warnings.get(position));
    }

    @Override
    public int getItemCount() {
        return warnings.size();
    }
}
