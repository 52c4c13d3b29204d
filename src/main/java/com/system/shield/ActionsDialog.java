/*
 * Builds and conditionally shows an AlertDialog that reports three checks: whether a boost is
 * needed, whether the device is overheating, and whether junk cleaning is needed. Each call to
 * show rebuilds the whole dialog from fresh status queries. For each check it sets a warning or OK
 * icon and label, and it shows that check's fix button only when the check warns. The dialog
 * appears only when at least one check warns. A fix button hides the dialog and then calls the
 * matching listener if one is set; the listeners come from chainable setters and are read at click
 * time.
 */
package com.system.shield;

import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.system.shield.activities.MainActivity;
import com.system.shield.misc.SystemStatusChecker;

public class ActionsDialog implements DialogInterface.OnClickListener {
    /**
     * Created by buildDialog, so it is null until the first show and is replaced by a new dialog
     * on every later show.
     */
    private AlertDialog dialog;
    private View contentView;

    /**
     * Optional callbacks; when one is null, its fix button only hides the dialog.
     */
    private BoostFixListener boostFixListener;
    private CooldownFixListener cooldownFixListener;
    private JunkFixListener junkFixListener;

    /**
     * Set by buildDialog when any check warns; each build starts it afresh.
     */
    private boolean hasWarnings = false;

    private final Context context;

    public interface BoostFixListener{
        void onFix();
    }
    public interface CooldownFixListener{
        void onFix();
    }
    public interface JunkFixListener{
        void onFix();
    }

    public ActionsDialog(Context context){
        this.context = context;
    }

    /**
     * Inflates a fresh layout and queries status on every call, so repeated shows never reuse
     * stale labels, icons or click handlers. Each of the three blocks follows the same pattern:
     * one boolean drives the label text, the button visibility and the icon.
     */
    private void buildDialog(){

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        contentView = LayoutInflater.from(context).inflate(R.layout.actions_dialog, null);

        SystemStatusChecker statusChecker = new SystemStatusChecker(context);

        Log.d("VShield-ActionsDialog", "build");
        // Reset here because show reads the flag right after this method; without the reset, a
        // warning from an earlier build would keep showing a dialog with nothing to warn about.
        hasWarnings = false;

        boolean requireBoost = statusChecker.isBoostRequired();

        TextView labelBoost = contentView.findViewById(R.id.textBoostItem);
        labelBoost.setText(context.getResources().getString(requireBoost ? R.string.boost_required : R.string.boost_not_required));
        Button btnBoost = contentView.findViewById(R.id.btnBoostFix);

        // GONE rather than INVISIBLE, so a check with no warning leaves no empty space where its
        // button would be.
        btnBoost.setVisibility(requireBoost ? View.VISIBLE : View.GONE);
        if (requireBoost){
            Log.d("VShield-ActionsDialog", "Boost required");

            hasWarnings = true;
            ImageView boostIndicator = contentView.findViewById(R.id.checkBoost);
            boostIndicator.setImageResource(R.drawable.checkmark_warn);

            // Refers to the dialog field, which is assigned at the end of this method, before any
            // click can happen.
            btnBoost.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.d("VShield-ActionsDialog", "Boost clicked from actions");
                    dialog.hide();

                    if (boostFixListener != null){
                        boostFixListener.onFix();
                    }
                }
            });
        } else{
            ImageView boostIndicator = contentView.findViewById(R.id.checkBoost);
            boostIndicator.setImageResource(R.drawable.checkmark_ok);
        }

        // Cooldown state comes from the static MainActivity.isOverheating, not from the status
        // checker used for the other two checks.
        boolean requireCooldown =  MainActivity.isOverheating();

        TextView labelCooldown = contentView.findViewById(R.id.textCooldownItem);
        labelCooldown.setText(context.getResources().getString(requireCooldown ? R.string.cooldown_required : R.string.cpu_temperature_is_good));
        Button btnCooldown = contentView.findViewById(R.id.btnCooldownFix);

        btnCooldown.setVisibility(requireCooldown ? View.VISIBLE : View.GONE);
        if (requireCooldown){
            Log.d("VShield-ActionsDialog", "Cooldown required");

            hasWarnings = true;
            ImageView cooldownIndicator = contentView.findViewById(R.id.checkCooldown);
            cooldownIndicator.setImageResource(R.drawable.checkmark_warn);

            btnCooldown.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.d("VShield-ActionsDialog", "Cooldown clicked from actions");
                    dialog.hide();

                    if (cooldownFixListener != null){
                        cooldownFixListener.onFix();
                    }
                }
            });
        } else {
            ImageView cooldownIndicator = contentView.findViewById(R.id.checkCooldown);
            cooldownIndicator.setImageResource(R.drawable.checkmark_ok);
        }

        boolean requireJunkClean =  statusChecker.isJunkCleanRequired();

        TextView labelJunk = contentView.findViewById(R.id.textJunkItem);
        labelJunk.setText(context.getResources().getString(requireJunkClean ? R.string.junk_clean_required : R.string.junk_clean_not_required));
        Button btnJunkClean = contentView.findViewById(R.id.btnJunkFix);

        btnJunkClean.setVisibility(requireJunkClean ? View.VISIBLE : View.GONE);
        if (requireJunkClean){
            Log.d("VShield-ActionsDialog", "Junk clean required");

            hasWarnings = true;
            ImageView cleanJunkIndicator = contentView.findViewById(R.id.checkJunk);
            cleanJunkIndicator.setImageResource(R.drawable.checkmark_warn);

            btnJunkClean.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.d("VShield-ActionsDialog", "Junk clicked from actions");
                    dialog.hide();

                    if (junkFixListener != null){
                        junkFixListener.onFix();
                    }
                }
            });
        } else {
            ImageView cleanJunkIndicator = contentView.findViewById(R.id.checkJunk);
            cleanJunkIndicator.setImageResource(R.drawable.checkmark_ok);
        }

        builder.setTitle(context.getResources().getString(R.string.actions_title));
        builder.setView(contentView);
        // Passing this routes the OK press to onClick below.
        builder.setPositiveButton(context.getResources().getString(R.string.ok), this);

        dialog = builder.create();
    }

    public ActionsDialog setBoostFixListener(BoostFixListener boostFixListener) {
        this.boostFixListener = boostFixListener;
        return this;
    }

    public ActionsDialog setCooldownFixListener(CooldownFixListener cooldownFixListener) {
        this.cooldownFixListener = cooldownFixListener;
        return this;
    }

    public ActionsDialog setJunkFixListener(JunkFixListener junkFixListener) {
        this.junkFixListener = junkFixListener;
        return this;
    }

    /**
     * The dialog is built even when nothing warns, so dismiss can still find it; it is shown only
     * if hasWarnings was set during the build.
     */
    public void show(){
        buildDialog();

        if (hasWarnings){
            dialog.show();
        } else{
            Log.d("VShield-ActionsDialog", "No warnings found - skipping actions dialog");
        }
    }

    /**
     * The null check covers a dismiss before any show, when no dialog has been built yet.
     */
    public void dismiss(){
        if (dialog != null){
            dialog.dismiss();
        }
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The parameter named dialog shadows the field, hence this.dialog; other button codes are
        // ignored.
        if (which == DialogInterface.BUTTON_POSITIVE){
            this.dialog.hide();
        }
    }
}
