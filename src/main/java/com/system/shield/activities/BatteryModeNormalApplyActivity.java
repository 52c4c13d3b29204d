/*
 * Plays the same one-second arc animation as the other apply screens, with four step rows, and
 * applies the normal power profile. onSettingsReady, which the base class reaches after
 * tryApplyPowerSettings, only creates the interstitial ad connection and starts the animation.
 * When the arc reaches 100 the ad is shown. The settings are applied, and the activity returns to
 * the main screen, only in onLoadComplete, the BannerLoadListener callback, and not at the end of
 * the animation. onDestroy unbinds the ad connection if one was created.
 */
package com.system.shield.activities;

import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.hookedonplay.decoviewlib.DecoView;
import com.hookedonplay.decoviewlib.charts.SeriesItem;
import com.hookedonplay.decoviewlib.events.DecoEvent;
import com.system.shield.R;
import org.fentavik.ads.services.SmartInterstitialServiceConnection;
import org.fentavik.banner.BannerLoadListener;
import org.fentavik.tracking.EventTracker;

public class BatteryModeNormalApplyActivity extends PowerBaseActivity implements BannerLoadListener {

    TextView firstLabel;
    TextView secondLabel;
    TextView thirdLabel;
    TextView fourthLabel;
    TextView completionText;
    ImageView firstIcon;
    ImageView secondIcon;
    ImageView thirdIcon;
    ImageView fourthIcon;
    /**
     * Null until onSettingsReady runs, which is why onDestroy checks it.
     */
    SmartInterstitialServiceConnection adService;
    DecoView arcView;

    private void applyNormalSettings(){
        // The base-class restore runs first, then the normal values: mode 0, rotation on,
        // brightness 255, and sync, Bluetooth and Wi-Fi on.
        restoreSystemState();

        powerState.setMode(0);

        setAutoRotation(true);
        setScreenBrightness(255);
        setSyncEnabled(true);

        setBluetoothEnabled(true);
        setWifiEnabled(true);
    }

    private void setupArcAnimation(){
        // Created here rather than in onCreate, so no ad connection exists if onSettingsReady
        // never fires.
        adService = new SmartInterstitialServiceConnection(this, true);
        // Logs a PowerNormal event each time the animation is set up.
        EventTracker.logEvent(this, "PowerNormal");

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

        // The index of series three, which the move event targets; its progress drives the percent
        // text.
        int series3Index = arcView.addSeries(series3);
        series3.addArcSeriesItemListener(new SeriesItem.SeriesItemListener() {
            @Override
            public void onSeriesItemDisplayProgress(float currentFraction) {
            }

            @Override
            public void onSeriesItemAnimationProgress(float currentFraction, float currentPosition) {
                // The cast truncates, so a position of 49.9 shows as 49%.
                completionText.setText((int) currentPosition + "%");
                // Bands are 10 to under 50 for row one, 50 to under 75 for row two, 75 to under 90
                // for row three and 90 through 100 for row four. Unlike the extreme screen, the
                // last band includes 100, so a final frame at exactly 100 still whitens row four.
                // Rows are never reset.
                if (currentPosition >= 10f && currentPosition < 50f) {
                    firstLabel.setTextColor(getResources().getColor(R.color.textNormal));
                    firstIcon.setImageResource(R.drawable.power_item_white);
                } else if (currentPosition >= 50f && currentPosition < 75f) {
                    secondLabel.setTextColor(getResources().getColor(R.color.textNormal));
                    secondIcon.setImageResource(R.drawable.power_item_white);
                } else if (currentPosition >= 75f && currentPosition < 90f) {
                    thirdLabel.setTextColor(getResources().getColor(R.color.textNormal));
                    thirdIcon.setImageResource(R.drawable.power_item_white);
                } else if (currentPosition >= 90f && currentPosition <= 100f) {
                    fourthLabel.setTextColor(getResources().getColor(R.color.textNormal));
                    fourthIcon.setImageResource(R.drawable.power_item_white);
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

        DecoEvent.Builder move = new DecoEvent.Builder(100f);
        move.setIndex(series3Index);
        move.setDuration(1000L);
        move.setListener(new DecoEvent.ExecuteEventListener() {
            @Override
            public void onEventStart(DecoEvent event) {
            }

            @Override
            public void onEventEnd(DecoEvent eventConfig) {
                // The animation end only shows the ad; applying the settings waits for
                // onLoadComplete.
                adService.show();
            }
        });
        arcView.addEvent(move.build());
    }

    @Override
    protected void onSettingsReady() {
        setupArcAnimation();
    }

    @Override
    public void onLoadComplete() {
        // The settings are written before leaving, so returnToMainActivity runs only after the new
        // profile is in place.
        applyNormalSettings();
        returnToMainActivity();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.power_scheme_normal_apply);

        firstLabel = findViewById(R.id.ist);
        secondLabel = findViewById(R.id.sec);
        thirdLabel = findViewById(R.id.thi);
        fourthLabel = findViewById(R.id.fou);
        completionText = findViewById(R.id.completion);
        firstIcon = findViewById(R.id.istpic);
        secondIcon = findViewById(R.id.secpic);
        thirdIcon = findViewById(R.id.thipic);
        fourthIcon = findViewById(R.id.foupic);
        arcView = findViewById(R.id.dynamicArcView2);

        tryApplyPowerSettings();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (adService != null){
            adService.unbind();
        }
    }
}
