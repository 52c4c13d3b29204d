/*
 * Shows the problems in the monitor service's current store and keeps that list in step: it
 * registers with ShieldApplication as a ThreatMonitorListener and re-reads the store on every
 * callback, on return from the details screen and after a problem is resolved. Choosing a row
 * records the problem in selectedProblem and puts ResloveProblemDetailsFragment on the back stack.
 * getSelectedProblem exposes that problem, and onProblemResult removes a resolved problem from the
 * store and saves it.
 */
package com.system.shield.problems.activities;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.system.shield.R;
import com.system.shield.ShieldApplication;
import com.system.shield.core.model.Problem;
import com.system.shield.core.monitor.ThreatMonitorListener;
import com.system.shield.core.problems.AppProblem;
import com.system.shield.core.problems.SystemProblem;
import com.system.shield.core.utils.AppInfoHelper;
import com.system.shield.problems.fragments.ResloveProblemDetailsFragment;
import com.system.shield.problems.services.MonitorShieldService;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the current problems; picking one opens its details on the back stack, and a problem the
 * details resolve leaves the list.
 */
public class ThreatsActivity extends AppCompatActivity implements ThreatMonitorListener {

    /**
     * A copy of the store's list made by refresh; the adapter reads only this copy.
     */
    private List<Problem> problems = new ArrayList<>();
    /**
     * Set by showDetails just before the details fragment is added; it is not saved across
     * recreation.
     */
    private Problem selectedProblem;
    private RecyclerView rvThreats;
    private TextView tvNoThreats;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The selected problem is not kept, so details restored after a rotation would have none:
        // the screen comes back on the list.
        if (savedInstanceState != null)
            getSupportFragmentManager().popBackStackImmediate();
        setContentView(R.layout.activity_threats);
        setTitle(R.string.app_problems_title);
        rvThreats = findViewById(R.id.rv_threats);
        tvNoThreats = findViewById(R.id.tv_no_threats);
        rvThreats.setLayoutManager(new LinearLayoutManager(this));
        rvThreats.setAdapter(new ThreatAdapter());
        // Fills the list once here; if the service is not connected yet, the list stays empty
        // until onServiceConnected refreshes it.
        refresh();
        // A start from a notification can come before the monitor service connects.
        ((ShieldApplication) getApplication()).addListener(this);

        // The details screen names its app in the title; back on the list the title and the
        // problems are brought up to date. The list is hidden under the details, so it can be
        // neither seen nor tapped through them.
        getSupportFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                // A count of zero means the details fragment has been popped and the list is in
                // front.
                boolean list = getSupportFragmentManager().getBackStackEntryCount() == 0;
                rvThreats.setVisibility(list ? View.VISIBLE : View.GONE);
                if (list) {
                    setTitle(R.string.app_problems_title);
                    refresh();
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        ((ShieldApplication) getApplication()).removeListener(this);
        // Removing the listener first ends the refresh callbacks to this activity.
        super.onDestroy();
    }

    @Override
    public void onServiceConnected(MonitorShieldService service) {
        refresh();
    }

    @Override
    public void onStatusChanged() {
        refresh();
    }

    @Override
    public void onThreatsUpdated() {
        refresh();
    }

    public Problem getSelectedProblem() {
        return selectedProblem;
    }

    /**
     * The problem was resolved: it leaves the current problems and the list.
     */
    public void onProblemResult(Problem problem) {
        // With no service the store is untouched, and the refresh below shows an empty list.
        MonitorShieldService service = ((ShieldApplication) getApplication()).getMonitorService();
        if (service != null) {
            // Removal matches by equals, so the problem passed in need not be the same object as
            // the stored one; save writes the shortened list to preferences at once.
            service.getCurrentProblems().removeProblem(problem);
            service.getCurrentProblems().save();
        }
        refresh();
    }

    private void refresh() {
        // Cleared and refilled rather than replaced, since the adapter reads this same list
        // object.
        problems.clear();
        MonitorShieldService service = ((ShieldApplication) getApplication()).getMonitorService();
        if (service != null)
            problems.addAll(service.getCurrentProblems().getProblems());
        tvNoThreats.setVisibility(problems.isEmpty() ? View.VISIBLE : View.GONE);
        // notifyDataSetChanged rebinds every row; no finer change events are sent.
        rvThreats.getAdapter().notifyDataSetChanged();
    }

    private void showDetails(Problem problem) {
        // Stored before the transaction, so it is already set when the fragment is created and
        // attached.
        selectedProblem = problem;
        // replace with addToBackStack lets back pop the details and return to the list, which the
        // back-stack listener then refreshes.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.threats_container, new ResloveProblemDetailsFragment())
                .addToBackStack(null)
                .commit();
    }

    static class ThreatHolder extends RecyclerView.ViewHolder {
        ImageView icon;
        TextView title;
        TextView summary;

        ThreatHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.iv_threat_icon);
            title = itemView.findViewById(R.id.tv_threat_title);
            summary = itemView.findViewById(R.id.tv_threat_summary);
        }
    }

    class ThreatAdapter extends RecyclerView.Adapter<ThreatHolder> {

        @Override
        public ThreatHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ThreatHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.row_threat, parent, false));
        }

        @Override
        public void onBindViewHolder(ThreatHolder holder, int position) {
            final Problem problem = problems.get(position);
            // The type, not instanceof, picks the cast; app rows use package lookups, and setting
            // rows ask the problem itself.
            if (problem.getType() == Problem.ProblemType.AppProblem) {
                AppProblem appProblem = (AppProblem) problem;
                holder.icon.setImageDrawable(AppInfoHelper.getAppIcon(ThreatsActivity.this, appProblem.getPackageName()));
                holder.title.setText(AppInfoHelper.getAppName(ThreatsActivity.this, appProblem.getPackageName()));
                // The summary shows the number of risky permissions, taken from the size of the
                // stored permission list.
                holder.summary.setText(getString(R.string.risky_permissions, appProblem.getPermissions().size()));
            } else {
                SystemProblem systemProblem = (SystemProblem) problem;
                holder.icon.setImageDrawable(systemProblem.getIcon(ThreatsActivity.this));
                holder.title.setText(systemProblem.getTitle(ThreatsActivity.this));
                holder.summary.setText(systemProblem.getDescription(ThreatsActivity.this));
            }
            // A new listener on each bind captures this row's problem, so a recycled holder opens
            // the problem it now shows.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showDetails(problem);
                }
            });
        }

        @Override
        public int getItemCount() {
            return problems.size();
        }
    }
}
