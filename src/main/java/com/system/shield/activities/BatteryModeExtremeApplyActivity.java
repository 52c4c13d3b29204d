/*
 * Plays a one-second progress animation and applies the extreme power profile at the same time.
 * onCreate binds the views and calls tryApplyPowerSettings. The base class's onSettingsReady hook
 * then starts the arc animation before applying the settings, so the changes are made while the
 * arc is still filling. As the tracked series moves from 0 to 100, its progress callback updates
 * the percent text and turns five step rows white according to position bands. When the move ends,
 * the activity opens PowerSaverExtremeHomeScreenActivity and finishes itself.
 */
package com.system.shield.activities;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.hookedonplay.decoviewlib.DecoView;
import com.hookedonplay.decoviewlib.charts.SeriesItem;
import com.hookedonplay.decoviewlib.events.DecoEvent;
import com.system.shield.R;

public class BatteryModeExtremeApplyActivity extends PowerBaseActivity {

    TextView firstLabel;
    TextView secondLabel;
    TextView thirdLabel;
    TextView fourthLabel;
    TextView completionText;
    TextView fifthLabel;
    ImageView firstIcon;
    ImageView secondIcon;
    ImageView thirdIcon;
    ImageView fourthIcon;
    ImageView fifthIcon;
    DecoView arcView;

    /**
     * restoreSystemState runs first and the individual setters after it, so the extreme values are
     * the last ones written: mode 2, brightness 20, and rotation, sync, Bluetooth and Wi-Fi off.
     */
    private void applyExtremeSettings(){
        restoreSystemState();

        powerState.setMode(2);
        setAutoRotation(false);
        setScreenBrightness(20);
        setSyncEnabled(false);
        setBluetoothEnabled(false);
        setWifiEnabled(false);
    }

    private void goToHomeScreen(){
        startActivity(new Intent(this, PowerSaverExtremeHomeScreenActivity.class));
        // finish removes this screen from the back stack, so pressing Back on the home screen does
        // not replay the animation.
        finish();
    }

    /**
     * The first series is a full 0 to 100 ring with its initial visibility off; the show event has
     * zero duration and delay, so its reveal is immediate. Series three starts at 0 and is the one
     * the move event animates.
     */
    private void setupArcAnimation() {
        SeriesItem.Builder seriesItem1 = new SeriesItem.Builder(getResources().getColor(R.color.arc1));
        seriesItem1.setRange(0f, 100f, 100f);
        seriesItem1.setInitialVisibility(false);
        seriesItem1.setLineWidth(12f);
        arcView.addSeries(seriesItem1.build());

        SeriesItem.Builder seriesItem2 = new SeriesItem.Builder(getResources().getColor(R.color.arc2));
        seriesItem2.setRange(0f, 100f, 0f);
        seriesItem2.setLineWidth(10f);
        seriesItem2.build();

        SeriesItem.Builder seriesItem3 = new SeriesItem.Builder(getResources().getColor(R.color.arc3));
        seriesItem3.setRange(0f, 100f, 0f);
        seriesItem3.setLineWidth(10f);

        SeriesItem series3 = seriesItem3.build();
        // The move event below targets this index.
        int series3Index = arcView.addSeries(series3);

        series3.addArcSeriesItemListener(new SeriesItem.SeriesItemListener() {
            @Override
            public void onSeriesItemDisplayProgress(float currentFraction) {
            }

            @Override
            public void onSeriesItemAnimationProgress(float currentFraction, float currentPosition) {
                // The cast truncates, so a position of 72.8 shows as 72%.
                completionText.setText((int) currentPosition + "%");
                // Bands are 10 to under 40 for row one, 40 to under 65 for row two, 65 to under 80
                // for row three, 80 to under 90 for row four and 90 to under 100 for row five.
                // Nothing resets a row, so earlier rows stay white. Below 10 no row changes, and a
                // frame at exactly 100 matches no band.
                if (currentPosition >= 10f && currentPosition < 40f) {
                    firstLabel.setTextColor(getResources().getColor(R.color.textNormal));
                    firstIcon.setImageResource(R.drawable.power_item_white);
                } else if (currentPosition >= 40f && currentPosition < 65f) {
                    secondLabel.setTextColor(getResources().getColor(R.color.textNormal));
                    secondIcon.setImageResource(R.drawable.power_item_white);
                } else if (currentPosition >= 65f && currentPosition < 80f) {
                    thirdLabel.setTextColor(getResources().getColor(R.color.textNormal));
                    thirdIcon.setImageResource(R.drawable.power_item_white);
                } else if (currentPosition >= 80f && currentPosition < 90f) {
                    fourthLabel.setTextColor(getResources().getColor(R.color.textNormal));
                    fourthIcon.setImageResource(R.drawable.power_item_white);
                } else if (currentPosition >= 90f && currentPosition < 100f) {
                    fifthLabel.setTextColor(getResources().getColor(R.color.textNormal));
                    fifthIcon.setImageResource(R.drawable.power_item_white);
                }
            }
        });

        DecoEvent.Builder show = new DecoEvent.Builder(DecoEvent.EventType.EVENT_SHOW, true);
        show.setDuration(0L);
        show.setDelay(0L);
        show.setListener(new DecoEvent.ExecuteEventListener() {
            @Override
            public void onEventStart(DecoEvent event) {
            }

            @Override
            public void onEventEnd(DecoEvent eventConfig) {
            }
        });
        arcView.addEvent(show.build());

        // Animates series three to 100 over 1000 ms; the end of this event is what leaves the
        // screen.
        DecoEvent.Builder move = new DecoEvent.Builder(100f);
        move.setIndex(series3Index);
        move.setDuration(1000L);
        move.setListener(new DecoEvent.ExecuteEventListener() {
            @Override
            public void onEventStart(DecoEvent event) {
            }

            @Override
            public void onEventEnd(DecoEvent eventConfig) {
                goToHomeScreen();
            }
        });
        arcView.addEvent(move.build());
    }

    @Override
    protected void onSettingsReady() {
        setupArcAnimation();
        applyExtremeSettings();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.power_scheme_extreme_apply);

        firstLabel = findViewById(R.id.ist);
        secondLabel = findViewById(R.id.sec);
        thirdLabel = findViewById(R.id.thi);
        fourthLabel = findViewById(R.id.fou);
        fifthLabel = findViewById(R.id.fif);
        completionText = findViewById(R.id.completion);
        firstIcon = findViewById(R.id.istpic);
        secondIcon = findViewById(R.id.secpic);
        thirdIcon = findViewById(R.id.thipic);
        fourthIcon = findViewById(R.id.foupic);
        fifthIcon = findViewById(R.id.fifthpic);
        arcView = findViewById(R.id.dynamicArcView2);

        tryApplyPowerSettings();
    }
}
