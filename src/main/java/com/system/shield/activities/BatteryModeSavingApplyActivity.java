package com.system.shield.activities;

import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.hookedonplay.decoviewlib.DecoView;
import com.hookedonplay.decoviewlib.b.i;
import com.system.shield.R;
import org.fentavik.ads.services.SmartInterstitialServiceConnection;
import org.fentavik.banner.BannerLoadListener;

/**
 * Applies the saving power mode after the interstitial loads, then returns to the main activity.
 */
public class BatteryModeSavingApplyActivity extends PowerBaseActivity implements BannerLoadListener {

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
     * Mode 1 with brightness 30; rotation, sync and Bluetooth are switched off, while Wi-Fi keeps
     * its restored state.
     */
    private void applySavingSettings(){

        restoreSystemState();

        int mode = 1;
        powerState.setMode(mode);

        setAutoRotation(false);
        setScreenBrightness(30);
        setSyncEnabled(false);

        setBluetoothEnabled(false);
    }

    private void setupArcAnimation(){
        // The ad connection is created before the arc so that it exists when the move animation
        // finishes.
        adService = new SmartInterstitialServiceConnection(this, true);

        i.b_2 seriesItem1 = new i.b_2(getResources().getColor(R.color.arc1));
        seriesItem1.w(0f, 100f, 100f);
        seriesItem1.u(false);
        seriesItem1.v(12f);
        arcView.c(seriesItem1.t());
        i.b_2 seriesItem2 = new i.b_2(getResources().getColor(R.color.arc2));
        seriesItem2.w(0f, 100f, 0f);
        seriesItem2.v(10f);
        // This series is built but never added to the view.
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
                // Progress bands are 10–50, 50–75, 75–90 and 90–100 inclusive, one item lit per
                // band.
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

        // Moves series3 to 100 over 1000 ms and then shows the interstitial.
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

    @Override
    protected void onSettingsReady() {
        setupArcAnimation();
    }

    /**
     * The saving settings are applied only after the ad load completes.
     */
    @Override
    public void onLoadComplete() {
        applySavingSettings();
        returnToMainActivity();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.power_scheme_saving_apply);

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

        // adService is null if settings never became ready, so the unbind is guarded.
        if (adService != null){
            adService.unbind();
        }
    }
}
