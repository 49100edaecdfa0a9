package com.google.android.gms.ads.identifier;

import android.content.Context;

import java.util.UUID;

/**
 * Plain stand-in for Google Play services' AdvertisingIdClient, which a host app brings (not
 * product code; on the class path of tests and the example only). It answers one random
 * advertising ID per process, with ad tracking not limited.
 */
public class AdvertisingIdClient {
    private static final Info sInfo = new Info(UUID.randomUUID().toString(), false);

    public static Info getAdvertisingIdInfo(Context context) {
        return sInfo;
    }

    public static class Info {
        private final String mId;
        private final boolean mLimitAdTracking;

        public Info(String id, boolean limitAdTracking) {
            mId = id;
            mLimitAdTracking = limitAdTracking;
        }

        public String getId() {
            return mId;
        }

        public boolean isLimitAdTrackingEnabled() {
            return mLimitAdTracking;
        }
    }
}
