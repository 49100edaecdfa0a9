/*
 * Gives the app a static API whose calls are resolved at run time against a core class obtained
 * from ZenleroUtils.getZenleroSDK. Each method looks up a core method by name and exact parameter
 * types, invokes it on the single core instance, and prints any exception instead of throwing it.
 * Only init, onResume, onPause and getSDKVersion try to load the core; the other methods do
 * nothing or return a default until one of those has succeeded, so init should come first. Results
 * travel back from the core through mCallBack, which turns a numeric code into a ZenleroResult for
 * the app's listener.
 */
package com.zenlero.sdk;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import java.lang.reflect.Method;

/**
 * Forwards every call by reflection to the loaded SDK core instance.
 */
public class ZenleroSDK {
    /**
     * Core object returned by the core's static getInstance; it stays null until a load succeeds,
     * and every guard below checks it.
     */
    private static Object mZenleroSDK = null;
    /**
     * Cached once found; while it is null, each loading call asks ZenleroUtils again.
     */
    private static Class<?> mClass = null;
    /**
     * Kept here rather than passed to the core, so it may be set before init and replaced at any
     * time; mCallBack reads it for each result.
     */
    private static onZenleroListener mCallBackListener = null;

    private ZenleroSDK(){
    }

    /**
     * Registered with the core on every load. The arg1 codes 0 to 4 map to SUCCESS, NOAD, ERROR,
     * SKIP and ADREADY, the same numbers the core assigns. Any other code falls through as NOAD,
     * so arg1 = 3 gives SKIP and arg1 = 9 gives NOAD.
     */
    private static Handler.Callback mCallBack = new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            ZenleroResult result = ZenleroResult.NOAD;
            switch(msg.arg1) {
                case 0: // success
                    result = ZenleroResult.SUCCESS;
                    break;
                case 1: // NOAD
                    result = ZenleroResult.NOAD;
                    break;
                case 2: // ERROR
                    result = ZenleroResult.ERROR;
                    break;
                case 3: // SKIP
                    result = ZenleroResult.SKIP;
                    break;
                case 4: // ADREADY
                    result = ZenleroResult.ADREADY;
                    break;
            }

            // With no listener set the result is dropped; returning true marks the message as
            // handled.
            if(mCallBackListener != null){
                mCallBackListener.adcallbackmessage(result);
            }
            return true;
        }
    };

    private static void getInstance(Context context){
        if (mClass == null) {
            mClass = ZenleroUtils.getZenleroSDK(context);
        }
        if(mClass == null)
            return;

        try {
            // The class passed as receiver is ignored because getInstance is static on the core.
            Method m = mClass.getMethod("getInstance", Context.class);
            mZenleroSDK = m.invoke(mClass, context);
            setProxyZenleroListener(mCallBack);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void init(Context context, String mediaCode, String slotCode) {
        init(context, mediaCode, slotCode, null);
    }

    /**
     * Loads the core if needed, then forwards all four arguments. The core's boolean result is
     * discarded, so a failed init, such as one caused by a denied storage permission, is not
     * visible here.
     */
    public static void init(Context context, String mediaCode, String slotCode, String[] categorys) {
        if(mClass == null || mZenleroSDK == null) {
            getInstance(context);
        }
        if (mClass == null || mZenleroSDK == null)  return;
        try {
            // A null categorys array still matches this String[] signature.
            Method m = mClass.getMethod("init", Context.class, String.class, String.class, String[].class);
            m.invoke(mZenleroSDK, context, mediaCode, slotCode, categorys);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void setDevType(boolean isDevType) {
        // Does not load the core, so a call before init is silently ignored.
        if (mClass == null || mZenleroSDK == null)  return;
        try {
            Method m = mClass.getMethod("setDevType", boolean.class);
            m.invoke(mZenleroSDK, isDevType);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Zenlero Listener
     */
    public static void setZenleroListener(onZenleroListener listener){
        mCallBackListener = listener;
    }


    private static void setProxyZenleroListener(Handler.Callback listener ) {
        if (mClass == null || mZenleroSDK == null) return;
        try {
            Method m = mClass.getMethod("setZenleroListener", Handler.Callback.class);
            m.invoke(mZenleroSDK, listener);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public static void onResume(Context context) {

        // Without a loaded instance only the instance is created
        if (mClass == null || mZenleroSDK == null) {
            getInstance(context);
            return;
        }
        try {
            Method m = mClass.getMethod("onResume", Context.class );
            m.invoke(mZenleroSDK, context);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void onPause(Context context) {
        // Unlike onResume, a call that loads the core also forwards onPause in the same call.
        if (mClass == null || mZenleroSDK == null) {
            getInstance(context);
        }
        if (mClass == null || mZenleroSDK == null) return;
        try {
            Method m = mClass.getMethod("onPause", Context.class);
            m.invoke(mZenleroSDK, context);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Zenlero Start
     */

    public static void zenleroStart(){
        // Does nothing until the core is loaded; the availability check and the activity launch
        // happen in the core.
        if( mClass == null || mZenleroSDK == null ) return;
        try {
            Method m = mClass.getMethod("zenleroStart");
            m.invoke(mZenleroSDK);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 현재 SDK Version을 반환
     */
    public static String getSDKVersion(Context context) {
        if (mClass == null || mZenleroSDK == null) {
            getInstance(context);
        }
        if (mClass == null || mZenleroSDK == null) {
            // Fallback version for when the core cannot be loaded or the call fails; it matches
            // the core's default SDK_VERSION, which setSDKVersion can change.
            return "1.1.5";
        }
        try {
            // An empty parameter-type array selects the no-argument method.
            Method m = mClass.getMethod("getSDKVersion",new Class [] {});
            return (String) m.invoke(mZenleroSDK);

        } catch (Exception e) {
            e.printStackTrace();
            return "1.1.5";
        }
    }

    public static void setSDKVersion(String version) {
        if( mClass == null || mZenleroSDK == null ) return;
        try {
            Method m = mClass.getMethod("setSDKVersion", String.class);
            m.invoke(mZenleroSDK, version);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void reloadAdStatus(Context context) {
        reloadAdStatus(context, null);
    }

    public static void reloadAdStatus(Context context,  onReloadListener listener) {
        // The listener may be null, as the one-argument overload passes.
        if( mClass == null || mZenleroSDK == null ) return;
        try {
            Method m = mClass.getMethod("reloadAdStatus", Context.class, onReloadListener.class);
            m.invoke(mZenleroSDK, context, listener );
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 광고 캐시 여부 확인
     */
    public static boolean isAdReady(Context context) {
        if( mClass == null || mZenleroSDK == null )
            return false;
        try {
            Method m = mClass.getMethod("isAdReady",Context.class);
            // The boxed result is unboxed; false therefore means either that no ad is cached or
            // that no core is loaded.
            return (boolean) m.invoke(mZenleroSDK,context);

        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    // Called from ZenleroActivity
    static void playAd(Activity activity) {
        // Without a loaded core this returns quietly, and nothing is played in the activity.
        if( mClass == null || mZenleroSDK == null ) return;
        try {
            Method m = mClass.getMethod("playAd", Activity.class);
            m.invoke(mZenleroSDK, activity);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    static void onError() {
        if( mClass == null || mZenleroSDK == null ) return;
        try {
            Method m = mClass.getMethod("onError");
            m.invoke(mZenleroSDK);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    static void removeAdsPlayer() {
        if( mClass == null || mZenleroSDK == null ) return;
        try {
            Method m = mClass.getMethod("removeAdsPlayer");
            m.invoke(mZenleroSDK);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    static void pauseAds() {
        if( mClass == null || mZenleroSDK == null ) return;
        try {
            Method m = mClass.getMethod("pauseAds");
            m.invoke(mZenleroSDK);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    static boolean isWebViewError() {
        // Any failure yields false, which keeps the back key in ZenleroActivity ignored.
        if( mClass == null || mZenleroSDK == null ) return false;
        try {
            Method m = mClass.getMethod("isWebViewError");
            return (boolean) m.invoke(mZenleroSDK);

        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    static void restartAds() {
        if( mClass == null || mZenleroSDK == null ) return;
        try {
            Method m = mClass.getMethod("restartAds");
            m.invoke(mZenleroSDK);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    static void onConfigurationChanged()
    {
        if( mClass == null || mZenleroSDK == null ) return;
        try {
            Method m = mClass.getMethod("onConfigurationChanged");
            m.invoke(mZenleroSDK);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public static void setTestingUpdate(Context context, boolean isTest) {
        // Goes straight to ZenleroUtils, so it works without a loaded core.
        ZenleroUtils.setTestUpdate(context, isTest);
    }
}
