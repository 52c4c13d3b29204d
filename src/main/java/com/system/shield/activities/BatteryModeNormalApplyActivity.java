package com.system.shield.activities;

import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.hookedonplay.decoviewlib.DecoView;
import com.hookedonplay.decoviewlib.b.i;
import com.system.shield.R;
import org.fentavik.ads.services.SmartInterstitialServiceConnection;
import org.fentavik.banner.BannerLoadListener;
import org.fentavik.tracking.EventTracker;

/**
 * Applies the normal power mode after an interstitial ad finishes loading, then returns to the
 * main activity.
 */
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
    SmartInterstitialServiceConnection adService;
    DecoView arcView;

    /**
     * Mode 0 with full brightness 255; rotation, sync, Bluetooth and Wi-Fi are all switched on
     * after the saved state is restored.
     */
    private void applyNormalSettings(){
        restoreSystemState();

        int mode = 0;
        powerState.setMode(mode);

        setAutoRotation(true);
        setScreenBrightness(255);
        setSyncEnabled(true);

        setBluetoothEnabled(true);
        setWifiEnabled(true);
    }

    private void setupArcAnimation(){
        // Creates the ad connection before the animation so the ad can be shown when the arc
        // completes.
        adService = new SmartInterstitialServiceConnection(this, true);
        EventTracker.logEvent(this, "PowerNormal");

        i.b_2 seriesItem1 = new i.b_2(getResources().getColor(R.color.arc1));
        seriesItem1.w(0f, 100f, 100f);
        seriesItem1.u(false);
        seriesItem1.v(12f);

        arcView.c(seriesItem1.t());
        i.b_2 seriesItem2 = new i.b_2(getResources().getColor(R.color.arc2));
        seriesItem2.w(0f, 100f, 0f);
        seriesItem2.v(10f);
        // Built but never added, so this series is not drawn.
        seriesItem2.t();
        i.b_2 seriesItem3 = new i.b_2(getResources().getColor(R.color.arc3));
        seriesItem3.w(0f, 100f, 0f);
        seriesItem3.v(10f);
        i series3 = seriesItem3.t();

        int series3Index = arcView.c(series3);
        series3.a(new i.d() {
            @Override
            public void a(float currentFraction) {
            }

            @Override
            public void b(float currentFraction, float currentPosition) {
                Float percent = new Float(currentPosition);

                completionText.setText(percent.intValue() + "%");
                // Bands are 10–50, 50–75, 75–90 and 90–100 inclusive; a position of 100 lights the
                // fourth item.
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

        com.hookedonplay.decoviewlib.c.a.b_2 show = new com.hookedonplay.decoviewlib.c.a.b_2(com.hookedonplay.decoviewlib.c.a.c.EVENT_SHOW, true);
        show.p(0L);
        show.q(0L);
        show.s(new com.hookedonplay.decoviewlib.c.a.d() {
            @Override
            public void a(com.hookedonplay.decoviewlib.c.a event) {
            }

            @Override
            public void b(com.hookedonplay.decoviewlib.c.a eventConfig) {
            }
        });
        arcView.b(show.o());

        // Animates series3 to 100 over 1000 ms and then shows the interstitial.
        com.hookedonplay.decoviewlib.c.a.b_2 move = new com.hookedonplay.decoviewlib.c.a.b_2(100f);
        move.r(series3Index);
        move.p(1000L);
        move.s(new com.hookedonplay.decoviewlib.c.a.d() {
            @Override
            public void a(com.hookedonplay.decoviewlib.c.a event) {
            }

            @Override
            public void b(com.hookedonplay.decoviewlib.c.a eventConfig) {
                adService.show();
            }
        });
        arcView.b(move.o());
    }

    /**
     * Settings are applied only in onLoadComplete, not here, so nothing changes until the ad
     * callback arrives.
     */
    @Override
    protected void onSettingsReady() {
        setupArcAnimation();
    }

    /**
     * Applies the settings and leaves; if the load callback never fires, the mode is never
     * applied.
     */
    @Override
    public void onLoadComplete() {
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
        // Unbinds the ad service only if setupArcAnimation created it.
        super.onDestroy();

        if (adService != null){
            adService.unbind();
        }
    }
}
