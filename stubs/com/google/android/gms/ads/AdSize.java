// Stand-in for the ad service's banner size, written from what AdsBanner calls; no ad service behind it.
package com.google.android.gms.ads;

/**
 * A banner's size: the full width that the parent gives and a fixed height.
 */
public final class AdSize {

   /**
    * 50 dp here; the library's height depends on the screen.
    */
   public static final AdSize SMART_BANNER = new AdSize(50);

   private final int heightDp_;

   private AdSize(int heightDp) {
      heightDp_ = heightDp;
   }

   public int getHeightDp() {
      return heightDp_;
   }
}
