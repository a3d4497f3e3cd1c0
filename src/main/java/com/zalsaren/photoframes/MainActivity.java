/*
 * Sets up the main screen: after its layout exists it binds the banner slot, loads an interstitial
 * that a pause discards, and loads cross-promotion data. A ready interstitial is shown at once,
 * and Back opens the promo dialog.
 */
package com.zalsaren.photoframes;

import android.os.Bundle;

import com.anniversary.celebration.marriage.anniversaryphotoframeshd.R;
import com.facebook.ads.InterstitialAd;

public class MainActivity extends PromoActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        bindBannerContainer(R.id.bannerContainer);
        loadInterstitialAd(false);
        loadCrossPromotion();
    }

    @Override
    public void onInterstitialReady(InterstitialAd ad) {
        showInterstitialIfLoaded();
    }

    @Override
    public void onBackPressed() {
        showPromoDialog();
    }
}
