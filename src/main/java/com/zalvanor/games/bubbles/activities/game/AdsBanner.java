/*
 * Shows an AdMob banner inside the activity's AdMobLayout container, or hides that container when
 * no banner can be shown. The constructor reads the ad unit id from the application's manifest
 * meta-data once. adsRequestFreshAd later checks that id, a Wi-Fi or mobile connection and a
 * working WebView before it builds and loads an AdView. The created AdView is kept in a field so
 * that destroy can release it when the host is torn down.
 */
package com.zalvanor.games.bubbles.activities.game;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewDatabase;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.zalvanor.games.bubbles.R;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AdsBanner {

   private static final Logger logger_ = LoggerFactory
         .getLogger(AdsBanner.class);

   /**
    * Ad unit id from the manifest meta-data key ADMOB_PUBLISHER_ID. It stays null when the key is
    * absent or the lookup fails, and then every ad request hides the layout.
    */
   private String adMobId_;
   private AdView adView_ = null;

   public AdsBanner(Activity activity) {

      try {

         // Looks up this package's own entry with GET_META_DATA, because metaData is only filled
         // when that flag is passed.
         ApplicationInfo app = activity.getPackageManager().getApplicationInfo(
               activity.getComponentName().getPackageName(), PackageManager.GET_META_DATA);
         Bundle bundle = app.metaData;
         if (bundle != null) {
            adMobId_ = (String) bundle.get("ADMOB_PUBLISHER_ID");
         }

      } catch (Exception e) {
         logger_.error("adsRequestFreshAd: ", e);
      }

   }

   public void adsRequestFreshAd(final Activity activity) {

      // View lookups and AdView creation all run on the UI thread, so callers may invoke this from
      // any thread.
      activity.runOnUiThread(new Runnable() {

         @Override
         public void run() {

            final LinearLayout layoutAdMob = (LinearLayout) activity
                  .findViewById(R.id.AdMobLayout);

            // Any failing check collapses the container with GONE, so it takes no space in the
            // layout.
            if (adMobId_ == null || !chekInternetStatus(activity)
                  || !checkWebView(activity)) {
               logger_.debug("No Internet connection, adMobId={}", adMobId_);
               layoutAdMob.setVisibility(View.GONE);
            } else {
               try {
                  // Create a new ad
                  adView_ = new AdView(activity);
                  adView_.setAdUnitId(adMobId_);
                  adView_.setAdSize(AdSize.SMART_BANNER);
                  // The emulator and the one listed device receive test ads instead of live ones.
                  AdRequest adRequest = new AdRequest.Builder()
                        .addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
                        .addTestDevice("C999C880A08949F6C8AAB6B1B4174338")
                        .build();
                  // A load failure here is only logged; the view is still added and shown.
                  try {
                     adView_.loadAd(adRequest);
                  } catch (IllegalStateException e) {
                     logger_.error(e.getMessage());
                  }

                  adView_.setVisibility(View.VISIBLE);
                  // Each call creates a new AdView and adds it to the container.
                  layoutAdMob.addView(adView_);
                  layoutAdMob.setVisibility(View.VISIBLE);

               } catch (Exception e) {
                  // Any other failure while creating or adding the view hides the container.
                  logger_.error("adsRequestFreshAd: ", e);
                  layoutAdMob.setVisibility(View.GONE);
               }
            }
         }
      });
   }

   /**
    * Probes whether a WebView can be built on this device by creating and destroying one. Any
    * Throwable, not only an Exception, counts as unusable and returns false.
    */
   private boolean checkWebView(Activity activity) {

      boolean returnValue;
      try {

         final WebView mWebView = new WebView(activity);
         mWebView.clearCache(true);
         mWebView.destroy();

         WebViewDatabase webViewDB = WebViewDatabase.getInstance(activity);
         logger_.debug("webViewDB={}", (webViewDB != null));
         // True only when a WebViewDatabase instance is available.
         returnValue = webViewDB == null ? false : true;
      } catch (Throwable e) {
         logger_.error("checkWebView", e);
         returnValue = false;
      }
      return returnValue;
   }

   /**
    * Checks Wi-Fi first and falls back to mobile data; a connection that is still connecting
    * counts as connected.
    */
   private boolean chekInternetStatus(Activity activity) {
      // First, test the phone. It should have some Internet
      // connection

      boolean returnValue;

      try {
         ConnectivityManager connMgr = (ConnectivityManager)
               activity.getSystemService(Context.CONNECTIVITY_SERVICE);
         NetworkInfo networkInfo = connMgr
               .getNetworkInfo(ConnectivityManager.TYPE_WIFI);

         if (networkInfo.isConnectedOrConnecting()) {
            returnValue = true;
            logger_.debug("chekInternetStatus: wifi=" + returnValue);
         } else {
            networkInfo = connMgr
                  .getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            logger_.debug("chekInternetStatus: mobile={}",
                  networkInfo.isConnectedOrConnecting());
            returnValue = networkInfo.isConnectedOrConnecting();
         }
      } catch (NullPointerException e) {
         logger_.error("chekInternetStatus", e);
         returnValue = false;
      }
      return returnValue;
   }

   /**
    * Releases the current AdView, if any, and clears the field, so a second call does nothing.
    */
   public void destroy() {
      if (adView_ != null) {
         adView_.destroy();
      }
      adView_ = null;
   }

}
