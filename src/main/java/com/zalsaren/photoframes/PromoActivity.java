/*
 * Base activity that other screens extend to get Facebook banner and interstitial ads, a blocking
 * progress dialog and a cross-promotion dialog. Subclasses react through the empty hooks onNotify,
 * onInterstitialReady and onInterstitialClosed, which this class calls from timers and ad
 * listeners. The keepInterstitial flag set by loadInterstitialAd decides both whether a loaded ad
 * is announced through onInterstitialReady and whether onPause and onBackPressed destroy it. Cross
 * promotion shares preference state: loadCrossPromotion refetches the "promo_apps" JSON when it is
 * missing or "prev_sync_time" is stale, and showPromoDialog parses that JSON and zeroes
 * "prev_sync_time" when it finds no apps, so the next load refetches.
 */
package com.zalsaren.photoframes;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.anniversary.celebration.marriage.anniversaryphotoframeshd.R;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSettings;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.google.gson.Gson;
import com.zalsaren.photoframes.custom.CrossAppsModel;
import com.zalsaren.photoframes.custom.ResponseModel;
import com.zalsaren.photoframes.utils.AppsRetriever;
import com.zalsaren.photoframes.utils.PrefsHelper;

import java.util.List;

public class PromoActivity extends AppCompatActivity {

    /**
     * Set only by loadInterstitialAd; when true the loaded ad is kept silent and survives onPause
     * and onBackPressed, so a subclass can show it later with showInterstitialIfLoaded.
     */
    private boolean keepInterstitial = false;
    public boolean adsEnabled = true;
    private ProgressDialog progressDialog;
    private InterstitialAd interstitialAd;
    private AdView bannerAd;
    private LinearLayout bannerContainer;
    private long delayMillis;

    /**
     * Stays null until showPromoDialog finds a non-empty list, and is not cleared when a later
     * read finds none, so the adapter can receive null on a first empty read or an older list on
     * later ones.
     */
    private List<CrossAppsModel> crossApps = null;
    Dialog promoDialog;


    /**
     * Runs from the Handler posted by showProgressThenNotify: it closes the spinner first, then
     * passes the stored message to the onNotify hook.
     */
    private void dismissAndNotify(String out) {
        dismissProgress();
        onNotify(out);
    }


    /**
     * Needs bannerContainer already set, which bindBannerContainer does. The container stays
     * hidden until onAdLoaded makes it visible, so a failed load leaves no empty strip on screen.
     */
    private void setupBannerAd() {
        bannerContainer.setVisibility(View.GONE);
        bannerAd = new AdView(getActivity(), getResources().getString(R.string.fb_banner_ad), AdSize.BANNER_HEIGHT_50);
        bannerContainer.addView(bannerAd);
        bannerAd.setAdListener(new AdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {
                Log.e("MajorActivity", "Banner onError: " + adError.getErrorMessage());
            }

            @Override
            public void onAdLoaded(Ad ad) {
                bannerContainer.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAdClicked(Ad ad) {
            }

            @Override
            public void onLoggingImpression(Ad ad) {
            }
        });
        AdSettings.addTestDevice("TEST_DEVICE_HASH");
        bannerAd.loadAd();
    }

    /**
     * The drawing cache is copied with createBitmap before the cache is disabled, so the returned
     * bitmap does not depend on the view's cache once it is released.
     */
    protected Bitmap captureView(View view) {
        view.buildDrawingCache();
        view.setDrawingCacheEnabled(true);
        Bitmap bitmap = Bitmap.createBitmap(view.getDrawingCache());
        view.setDrawingCacheEnabled(false);
        return bitmap;
    }

    /**
     * The null and isShowing checks make it harmless to call with no dialog or twice, and any
     * exception from dismiss is ignored.
     */
    protected void dismissProgress() {
        try {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        } catch (Exception ignored) {

        }
    }

    /**
     * Example: showProgressThenNotify(2000, "Saving", "done") shows a non-cancelable spinner, and
     * about two seconds later dismisses it and calls onNotify("done"). The Handler binds to the
     * calling thread's Looper, so this must be called from a thread that has one, such as the UI
     * thread.
     */
    public void showProgressThenNotify(long delay, String msg, String out) {
        showProgress(msg);
        delayMillis = delay;

        new Handler().postDelayed(() -> dismissAndNotify(out), delayMillis);
    }

    /**
     * Empty hook called when an interstitial loads with keepInterstitial false; subclasses
     * override it to show the ad at once.
     */
    public void onInterstitialReady(InterstitialAd ad){

    }

    protected void openActivity(Class<?> activity) {
        startActivity(new Intent(this, activity));
    }

    /**
     * Empty hook receiving the out string from showProgressThenNotify.
     */
    public void onNotify(String data) {}

    /**
     * Each call builds and loads a new InterstitialAd and overwrites the field, so
     * showInterstitialIfLoaded and the lifecycle methods act only on the latest one.
     */
    public void loadInterstitialAd(boolean keepInterstitial) {
        this.keepInterstitial = keepInterstitial;
        // Instantiate an InterstitialAd object.
        interstitialAd = new InterstitialAd(this, getResources().getString(R.string.fb_full_screen_ad));
        interstitialAd.setAdListener(new InterstitialAdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {
                // Ad failed to load.
                Log.e("MajorActivity", "Interstitial ad failed to load: " + adError.getErrorMessage());
            }

            @Override
            public void onAdLoaded(Ad ad) {
                // Interstitial ad is loaded and ready to be displayed
                Log.d("MajorActivity", "Interstitial ad is loaded and ready to be displayed!");
                // With keepInterstitial set, the loaded ad is held for showInterstitialIfLoaded
                // instead of being announced. The field is passed, not the callback's ad.
                if (!PromoActivity.this.keepInterstitial) {
                    onInterstitialReady(interstitialAd);
                }
            }

            @Override
            public void onAdClicked(Ad ad) {
                // Ad clicked callback
                Log.d("MajorActivity", "Interstitial ad clicked!");
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                // Ad impression logged callback
                Log.d("MajorActivity", "Interstitial ad impression logged!");
            }

            @Override
            public void onInterstitialDisplayed(Ad ad) {
                Log.e("MajorActivity", "Interstitial ad displayed.");
            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
                Log.e("MajorActivity", "Interstitial ad dismissed.");
                // A spinner shown before the ad is cleared first, then the subclass hook
                // onInterstitialClosed runs.
                dismissProgress();
                onInterstitialClosed();
            }
        });
        AdSettings.addTestDevice("TEST_DEVICE_HASH");
        interstitialAd.loadAd();
    }

    /**
     * Returns true below API 23, when context or permissions is null, or for an empty array;
     * otherwise it returns false at the first permission not granted.
     */
    public boolean hasPermissions(Context context, String... permissions) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && context != null && permissions != null) {
            for (String permission : permissions) {
                if (ActivityCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }
        return true;
    }

    public void onInterstitialClosed() {

    }


    /**
     * If no app handles the market: scheme, startActivity throws, and the catch falls back to the
     * web store URL; that second start is not guarded.
     */
    public void openStoreListing(String appPackageName) {
        try {
            String url = "market://details?id=" + appPackageName;
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(url));
            startActivity(intent);
        } catch (Exception e) {
            String url = "https://play.google.com/store/apps/details?id=" + appPackageName;
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(url));
            startActivity(intent);
        }
    }

    // Refetches the promo apps when none are cached or the last sync is at least a day old.
    protected void loadCrossPromotion() {
        // Nothing is fetched when AppsRetriever.canRetrieve refuses.
        if (AppsRetriever.canRetrieve(this)) {
            String jsonString = PrefsHelper.getString(this, "promo_apps");
            boolean isJsonNull = jsonString == null;

            // A sync is due once a full day has passed.
            // A missing "prev_sync_time" reads as 0, which makes the first run always due.
            boolean isItOneDay = PrefsHelper.getLong(this, "prev_sync_time", 0L) + DateUtils.DAY_IN_MILLIS <= System.currentTimeMillis();
            Log.e("MajorActivity", "loadCrossPromotion: isJsonNull :" + isJsonNull);
            Log.e("MajorActivity", "loadCrossPromotion: isItOneDay :" + isItOneDay);
            if (isJsonNull || isItOneDay) {
                AppsRetriever.retrieve(this);
            }
        }
    }

    /**
     * Must run after setContentView so findViewById can find the container; if the id is absent,
     * bannerContainer is null and setupBannerAd fails.
     */
    public void bindBannerContainer(int id) {
        this.bannerContainer = findViewById(id);
        setupBannerAd();
    }

    protected void showToast(String text) {
        Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
    }

    public void showPromoDialog() {
        Log.e("MajorActivity", "showDialog: Called");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            promoDialog = new Dialog(PromoActivity.this, R.style.AppTheme_NoActionBar);
        } else {
            promoDialog = new Dialog(PromoActivity.this, R.style.AppTheme_NoActionBar);
        }
        promoDialog.setContentView(R.layout.dialog_promotion);
        RecyclerView crossRecycler = promoDialog.findViewById(R.id.crossRecycler);
        String json = PrefsHelper.getString(this, "promo_apps");
        // Gson returns null for a null string, so a never-fetched "promo_apps" gives a null model
        // and takes the else branch.
        ResponseModel crossResponseModel = new Gson().fromJson(json, ResponseModel.class);
        Log.e("MajorActivity", "showDialog:crossResponseModel " + crossResponseModel);


        if (crossResponseModel != null && crossResponseModel.getCrossPromotion().getCrossApps() != null && crossResponseModel.getCrossPromotion().getCrossApps().size() != 0) {
            crossApps = crossResponseModel.getCrossPromotion().getCrossApps();
        } else {
            // Zeroing the sync time makes the next loadCrossPromotion see 0 plus one day as
            // already past, so an empty or missing list is refetched.
            PrefsHelper.putLong(this, "prev_sync_time", 0L);
        }

        // Three-column grid of promoted apps.
        crossRecycler.setLayoutManager(new GridLayoutManager(getApplicationContext(), 3));
        crossRecycler.setItemAnimator(new DefaultItemAnimator());
        crossRecycler.setAdapter(new PromoAdapter(R.layout.promo_list_item, crossApps, this));

        Button exitButton = promoDialog.findViewById(R.id.exitBtn);
        exitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                promoDialog.dismiss();

                // Exit closes both the dialog and this activity, so the dialog works as a leave
                // prompt.
                finish();
            }
        });

        Button cancelBtn = promoDialog.findViewById(R.id.cancelBtn);
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                promoDialog.dismiss();

            }
        });

        Button rateBtn = promoDialog.findViewById(R.id.rateBtn);
        rateBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Rate opens this app's own store page, using the same market-then-web fallback.
                openStoreListing(getPackageName());
                promoDialog.dismiss();

            }
        });
        promoDialog.show();
    }

    protected void showProgress(String msg) {
        // Indeterminate and not cancelable, so only dismissProgress closes it; each call replaces
        // the field, and an earlier dialog still showing can no longer be dismissed through it.
        this.progressDialog = ProgressDialog.show(this, "", msg, true, false);
    }

    public Activity getActivity() {
        return this;
    }

    public String getShareText() {
        // App name, a newline, then the web store link built from this package name.
        return getResources().getString(R.string.app_name) + "\n https://play.google.com/store/apps/details?id=" + getPackageName();
    }

    public void showInterstitialIfLoaded() {
        try {
            // Shows the ad only when it exists, is loaded and is not invalidated; "ad_sync_time"
            // is written only after show, and any exception is printed rather than thrown.
            if (interstitialAd != null && interstitialAd.isAdLoaded() && !interstitialAd.isAdInvalidated()) {
                interstitialAd.show();
                PrefsHelper.putLong(this, "ad_sync_time", System.currentTimeMillis());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Runs after the default back handling; a kept ad is left alive for later use.
        if (!this.keepInterstitial) {
            if (interstitialAd != null)
                interstitialAd.destroy();
            interstitialAd = null;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        // The banner is released before the superclass tears the activity down.
        if (bannerAd != null)
            bannerAd.destroy();
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        super.onOptionsItemSelected(menuItem);
        // Only the action bar Up button is handled, by finishing; every other item returns false.
        if (menuItem.getItemId() != android.R.id.home) {
            return false;
        }
        try {
            finish();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    @Override
    public void onPause() {
        // An ad loaded without keepInterstitial is destroyed on leaving the screen; a later show
        // finds null and does nothing.
        if (!this.keepInterstitial) {
            if (interstitialAd != null)
                interstitialAd.destroy();
            interstitialAd = null;
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
