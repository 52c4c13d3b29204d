/*
 * Shows the details of the problem that the hosting ThreatsActivity has selected and lets the user
 * resolve it. onActivityCreated reads the selected problem, fills a WarningAdapter list and calls
 * showProblemDetails, which shows either the app section (uninstall, trust) or the system section
 * (open settings, ignore) according to the problem type. Resolving moves the problem into the
 * monitor service's resolved store, saves it, and calls reportResult, which hands the problem back
 * to the activity and pops this fragment. On each resume, checkProblemResolved looks again at
 * whether the problem went away while the user was on another screen.
 */
package com.system.shield.problems.fragments;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.system.shield.ShieldApplication;
import com.system.shield.apps.list.WarningAdapter;
import com.system.shield.core.model.Problem;
import com.system.shield.core.problems.AppProblem;
import com.system.shield.core.problems.ProblemStore;
import com.system.shield.core.problems.SystemProblem;
import com.system.shield.core.utils.AppInfoHelper;
import com.system.shield.core.utils.AppLabelHelper;
import com.system.shield.core.utils.ListPartitioner;
import com.system.shield.problems.activities.ThreatsActivity;
import com.system.shield.problems.services.MonitorShieldService;

import org.json.JSONException;

public class ResloveProblemDetailsFragment extends Fragment
{

    @BindView(com.system.shield.R.id.ll_layout_for_app) LinearLayout ll_layout_for_app;
    @BindView(com.system.shield.R.id.rv_warning_problem) RecyclerView rv_warning_problem;
    @BindView(com.system.shield.R.id.bt_uninstall_app) Button bt_uninstall_app;
    @BindView(com.system.shield.R.id.bt_trust_app) Button bt_trust_app;
    @BindView(com.system.shield.R.id.iv_icon_app) ImageView iv_icon_app;
    @BindView(com.system.shield.R.id.tv_app_name) TextView tv_app_name;

    @BindView(com.system.shield.R.id.ll_layout_for_system) LinearLayout ll_layout_for_system;
    @BindView(com.system.shield.R.id.bt_ignore_setting) Button bt_ignore_setting;
    @BindView(com.system.shield.R.id.bt_open_setting) Button bt_open_setting;

    /**
     * Set in onActivityCreated, and reportResult calls back into it, so every resolve path depends
     * on it being assigned first.
     */
    private ThreatsActivity activity;
    /**
     * The problem's type decides the casts to AppProblem or SystemProblem used throughout; it
     * stays null if onActivityCreated pops the fragment at the service check.
     */
    Problem problem = null;
    /**
     * Set when the uninstall button opens the system delete screen, read by checkProblemResolved
     * on the next resume, and cleared only once the package is no longer installed.
     */
    private boolean uninstallPending = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(com.system.shield.R.layout.fragment_threat_details, container, false);
        // Binding must happen before bindAppName and onActivityCreated use the annotated views,
        // which are null until then.
        ButterKnife.bind(this, rootView);

        bindAppName();

        return rootView;
    }

    private void bindAppName() {
        AppLabelHelper.styleLabel(getActivity(), tv_app_name);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The cast requires the host to be a ThreatsActivity, whose getSelectedProblem and
        // onProblemResult this fragment uses; any other host throws ClassCastException here.
        activity = (ThreatsActivity) getActivity();
        ShieldApplication app = (ShieldApplication) activity.getApplication();
        MonitorShieldService service = app.getMonitorService();
        // Without the monitor service there are no problem stores to update, so the fragment
        // removes itself from the back stack instead of showing details.
        if (service == null) {
            Log.d("VShieldAv-Threat", "ERROR: onActivityCreated but service is null");
            getActivity().getSupportFragmentManager().popBackStack();
            return;
        }

        this.problem = activity.getSelectedProblem();

        WarningAdapter warningAdapter = new WarningAdapter(activity, problem);
        rv_warning_problem.setAdapter(warningAdapter);
        rv_warning_problem.setLayoutManager(new LinearLayoutManager(activity));

        showProblemDetails();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on each return to the front, which is how the outcome of the system uninstall
        // screen or of a settings change gets noticed.
        checkProblemResolved();
    }

    private void showProblemDetails() {
        Log.d("VShieldAv-Threat", "init");

        // App problems get the uninstall and trust actions plus the app's icon and label; every
        // other type goes to the else branch as a SystemProblem.
        if (this.problem.getType() == Problem.ProblemType.AppProblem) {
            try {
                // A JSONException here only costs the log line; the stack trace is printed and the
                // screen is still set up.
                Log.d("VShieldAv-Threat", "Opening " + this.problem.toJson().toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }

            ll_layout_for_app.setVisibility(View.VISIBLE);
            ll_layout_for_system.setVisibility(View.GONE);

            AppProblem appProblem = (AppProblem) this.problem;

            bt_uninstall_app.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Set before launching, because the delete screen reports nothing back to this
                    // fragment directly and the next onResume has to check for removal.
                    uninstallPending = true;
                    Intent intent = new Intent(Intent.ACTION_DELETE, Uri.fromParts("package", appProblem.getPackageName(), null));
                    startActivity(intent);
                }
            });
            bt_trust_app.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Trusting asks for confirmation first; only the positive button changes any
                    // state.
                    AlertDialog.Builder ab =
                            new AlertDialog.Builder(getActivity(), com.system.shield.R.style.MyAlertDialogStyle);
                    ab.setTitle(
                            getString(com.system.shield.R.string.warning));
                    ab.setMessage(
                            getString(com.system.shield.R.string.dialog_trust_app));
                    ab.setPositiveButton(getString(com.system.shield.R.string.yes),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    Log.d("VShieldAv-Threat", "trust confirmed");
                                    // The service is fetched again and null-checked at click time
                                    // rather than reused from onActivityCreated.
                                    ShieldApplication app = (ShieldApplication) getActivity().getApplication();
                                    MonitorShieldService service = app.getMonitorService();
                                    if (service == null) {
                                        Log.d("VShieldAv-Threat", "ERROR: trust confirmed but service is null");
                                        return;
                                    }
                                    // Trusting moves the problem from the current store to the
                                    // resolved store, saving each store right after its change.
                                    ProblemStore currentProblems = service.getCurrentProblems();
                                    currentProblems.removeProblem(appProblem);
                                    currentProblems.save();
                                    ProblemStore resolvedProblems = service.getResolvedProblems();
                                    resolvedProblems.addProblem(appProblem);
                                    resolvedProblems.save();
                                    // Disabling the button stops another tap from repeating the
                                    // store move before the fragment is popped.
                                    bt_trust_app.setEnabled(false);
                                    reportResult(problem);
                                }
                            });
                    ab.setNegativeButton(com.system.shield.R.string.no,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int id) {
                                    Log.d("VShieldAv-Threat", "cancel trust");
                                }
                            });
                    AlertDialog d = ab.create();
                    d.show();
                }
            });

            // Icon and label are looked up from the package name, and the label also becomes the
            // activity title.
            Drawable icon = AppInfoHelper.getAppIcon(getActivity(), appProblem.getPackageName());
            String label = AppInfoHelper.getAppName(getActivity(), appProblem.getPackageName());
            getActivity().setTitle(label);
            iv_icon_app.setImageDrawable(icon);
            tv_app_name.setText(label);
        }
        else {
            ll_layout_for_app.setVisibility(View.GONE);
            ll_layout_for_system.setVisibility(View.VISIBLE);

            // The cast relies on every non-app problem being a SystemProblem.
            SystemProblem systemProblem = (SystemProblem) this.problem;
            iv_icon_app.setImageDrawable(systemProblem.getIcon(getActivity()));
            tv_app_name.setText(systemProblem.getTitle(getActivity()));

            bt_open_setting.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Opening settings records nothing by itself; when the user comes back,
                    // checkProblemResolved tests isActive.
                    systemProblem.openSettings(getActivity());
                }
            });

            bt_ignore_setting.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ShieldApplication app = (ShieldApplication) getActivity().getApplication();
                    MonitorShieldService service = app.getMonitorService();
                    if (service == null) {
                        Log.d("VShieldAv-Threat", "ERROR: setting ignored but service is null");
                        return;
                    }
                    ProblemStore currentProblems = service.getCurrentProblems();
                    // Ignoring does the same store move as trusting an app, but with no
                    // confirmation dialog.
                    currentProblems.removeProblem(problem);
                    currentProblems.save();
                    ProblemStore resolvedProblems = service.getResolvedProblems();
                    resolvedProblems.addProblem(problem);
                    resolvedProblems.save();
                    reportResult(problem);
                }
            });

        }
    }

    /**
     * Decides on each resume whether the problem is now resolved and, if so, records it and
     * reports back; nothing changes when the service is missing.
     */
    private void checkProblemResolved() {
        ShieldApplication app = (ShieldApplication) getActivity().getApplication();
        MonitorShieldService service = app.getMonitorService();
        if (service == null) {
            Log.d("VShieldAv-Threat", "ERROR: init for resume but service is null");
            return;
        }

        if (uninstallPending) {
            // Uninstall was started from this screen: resolve once the package is gone
            if (problem != null) {
                AppProblem appProblem = (AppProblem)problem;
                if (!AppInfoHelper.isAppInstalled(getActivity(), appProblem.getPackageName())) {
                    // Only the resolved store is updated on this path; unlike trust and ignore,
                    // the current store is not touched.
                    ProblemStore resolvedProblems = service.getResolvedProblems();
                    resolvedProblems.addProblem(appProblem);
                    resolvedProblems.save();
                    reportResult(problem);
                    // Cleared only after the package is confirmed gone, so a cancelled uninstall
                    // leaves the flag set and the check repeats on the next resume.
                    uninstallPending = false;
                }
            }
        }
        else if (problem.getType() == Problem.ProblemType.AppProblem) {
            AppProblem appProblem = (AppProblem) this.problem;
            // Either condition ends the check: the package is already in the resolved list, e.g.
            // recorded on an earlier resume, or the app is still installed.
            if (ListPartitioner.containsPackage(appProblem.getPackageName(), service.getResolvedProblems().getProblems())
                || AppInfoHelper.isAppInstalled(getActivity(), appProblem.getPackageName())) {
                return;
            }
            ProblemStore resolvedProblems = service.getResolvedProblems();
            resolvedProblems.addProblem(appProblem);
            resolvedProblems.save();
            reportResult(problem);
        }
        else if (problem.getType() == Problem.ProblemType.SystemProblem) {
            SystemProblem systemProblem = (SystemProblem) this.problem;
            // A system problem is resolved once its condition is no longer active, e.g. after the
            // user changed the setting through the open-settings button.
            if (!systemProblem.isActive(getActivity())) {
                ProblemStore resolvedProblems = service.getResolvedProblems();
                resolvedProblems.addProblem(systemProblem);
                resolvedProblems.save();
                reportResult(problem);
            }
        }
    }

    /**
     * Each path that records a resolution ends here: the activity learns which problem was
     * resolved, and this fragment leaves the back stack.
     */
    private void reportResult(Problem problem) {
        Log.d("VShieldAv-Threat", "send result " + problem.getPackageName());
        activity.onProblemResult(problem);
        getActivity().getSupportFragmentManager().popBackStack();
    }

}
