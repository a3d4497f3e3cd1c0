/*
 * Checks connectivity and downloads the promo apps JSON into shared preferences. Callers check
 * canRetrieve first; retrieve reads the whole response as text on a new thread, stores it under
 * promo_apps and only then stamps prev_sync_time, so the stamp follows a saved body.
 */
package com.zalsaren.photoframes.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.anniversary.celebration.marriage.anniversaryphotoframeshd.R;

import java.io.InputStream;
import java.net.URL;
import java.util.Scanner;

public class AppsRetriever {

    public static boolean canRetrieve(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = manager.getActiveNetworkInfo();
        return network != null && network.isConnected();
    }

    // Off the main thread; a failure leaves the cache as it was.
    public static void retrieve(Context context) {
        Context appContext = context.getApplicationContext();
        String url = appContext.getString(R.string.promo_apps_url);
        new Thread(() -> {
            try (InputStream in = new URL(url).openStream()) {
                // The \\A delimiter makes next() return the whole stream as one token; an empty
                // body throws here and is logged like any other failure.
                PrefsHelper.putString(appContext, "promo_apps", new Scanner(in, "UTF-8").useDelimiter("\\A").next());
                PrefsHelper.putLong(appContext, "prev_sync_time", System.currentTimeMillis());
            } catch (Exception e) {
                Log.e("AppsRetriever", "retrieve failed: " + url, e);
            }
        }).start();
    }
}
