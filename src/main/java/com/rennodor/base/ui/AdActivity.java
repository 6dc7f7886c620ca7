/*
 * Shows an interstitial ad over a plain layout and then closes itself. onCreate starts the load,
 * and the listener shows the ad as soon as it loads. A load failure, closing the ad or leaving the
 * app each finish the activity. Both opening and finishing pass 0, 0 to overridePendingTransition,
 * so the screen comes and goes with no transition animation.
 */
package com.rennodor.base.ui;

import android.os.Bundle;

import com.food.hottv6.R;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.rennodor.base.BaseActivity;

public class AdActivity extends BaseActivity{

    private InterstitialAd interstitialAd;

    private void loadAd(){
        interstitialAd  = new InterstitialAd(this);
        interstitialAd .setAdUnitId(getResources().getString(R.string.admob_full));
        AdRequest adRequest = new AdRequest.Builder().build();
        interstitialAd.loadAd(adRequest);

        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                // finish follows show immediately, so this activity does not wait for the ad to be
                // closed; the finish calls in the other callbacks are wrapped in try/catch.
                interstitialAd.show();
                finish();
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
                try {
                    finish();
                }catch (Exception e){}
            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();
            }

            @Override
            public void onAdClosed() {
                super.onAdClosed();
                try {
                    finish();
                }catch (Exception e){}
            }

            @Override
            public void onAdLeftApplication() {
                super.onAdLeftApplication();
                try {
                    finish();
                }catch (Exception e){}
            }
        });

    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0, 0);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(0, 0);
        setContentView(R.layout.activity_ad);
        loadAd();
    }

}
