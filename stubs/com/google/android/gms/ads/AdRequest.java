// Stand-in for the ad service's request, written from what AdsBanner calls; no ad service behind it.
package com.google.android.gms.ads;

/**
 * A request for one banner, built through its Builder.
 */
public final class AdRequest {

   public static final String DEVICE_ID_EMULATOR = "emulator";

   private AdRequest() {
   }

   public static final class Builder {

      /**
       * Test devices matter only to a real ad service; the stand-in serves no ad to any device.
       */
      public Builder addTestDevice(String deviceId) {
         // Unlike the library, ignores the id.
         return this;
      }

      public AdRequest build() {
         return new AdRequest();
      }
   }
}
