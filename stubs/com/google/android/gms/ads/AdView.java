// Stand-in for the ad service's banner view, written from what AdsBanner calls: it keeps what it is
// given, serves no ad and makes no network call.
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;

/**
 * An empty banner area of the ad size's height and the parent's width.
 */
public class AdView extends View {

   private String adUnitId_;
   private AdSize adSize_;
   private AdRequest adRequest_;

   public AdView(Context context) {
      super(context);
      // Grey fill marks the area; the library's banner shows the served ad.
      setBackgroundColor(Color.LTGRAY);
   }

   public void setAdUnitId(String adUnitId) {
      adUnitId_ = adUnitId;
   }

   public String getAdUnitId() {
      return adUnitId_;
   }

   public void setAdSize(AdSize adSize) {
      adSize_ = adSize;
   }

   /**
    * Keeps the request; no ad is fetched.
    */
   public void loadAd(AdRequest adRequest) {
      adRequest_ = adRequest;
   }

   public AdRequest getAdRequest() {
      return adRequest_;
   }

   public void destroy() {
      adRequest_ = null;
   }

   @Override
   protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
      int heightDp = adSize_ == null ? 0 : adSize_.getHeightDp();
      int height = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, heightDp,
            getResources().getDisplayMetrics()));
      setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), resolveSize(height, heightMeasureSpec));
   }
}
