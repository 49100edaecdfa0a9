package com.zenlero.sdk;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import java.lang.reflect.Method;

/**
 * Static facade that reaches the SDK implementation only through reflection. Every call does
 * nothing, or returns a default, until both mClass and mZenleroSDK are set. Any reflective failure
 * is printed and swallowed, so callers never see an exception.
 */
public class ZenleroSDK {
    private static Object mZenleroSDK;
    private static Class<?> mClass;
    private static onZenleroListener mCallBackListener;
    /**
     * Turns the arg1 codes sent by the implementation into ZenleroResult values. The table must
     * match the sender's codes: 0 SUCCESS, 1 NOAD, 2 ERROR, 3 SKIP, 4 ADREADY. Any other code is
     * reported as NOAD.
     */
    private static Handler.Callback mCallBack = new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            ZenleroResult result = ZenleroResult.NOAD;
            switch (msg.arg1) {
                case 0:
                    result = ZenleroResult.SUCCESS;
                    break;
                case 1:
                    result = ZenleroResult.NOAD;
                    break;
                case 2:
                    result = ZenleroResult.ERROR;
                    break;
                case 3:
                    result = ZenleroResult.SKIP;
                    break;
                case 4:
                    result = ZenleroResult.ADREADY;
                    break;
                default:
                    break;
            }

            // With no listener registered, the result is dropped. Returning true marks the message
            // as handled.
            if (mCallBackListener != null)
                mCallBackListener.adcallbackmessage(result);
            return true;
        }
    };


//-----------------------------------------------------------------------------------------------
//- ZenleroSDK Init - 클래스를 만듬
//-----------------------------------------------------------------------------------------------

    private ZenleroSDK() {

    }

    /**
     * The implementation class is resolved once and cached. The instance is fetched again on each
     * call while mZenleroSDK is still null.
     */
    private static void getInstance(Context context) {
        if (null == mClass)
            mClass = ZenleroUtils.getZenleroSDK(context);

        if (null == mClass)
            return;

        try {
            Method m = mClass.getMethod("getInstance", Context.class);
            mZenleroSDK = m.invoke(mClass, context);

            // Registers mCallBack right after the instance exists, so results always come back
            // through this class. If instance creation throws, no callback is registered.
            setProxyZenleroListener(mCallBack);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Zenlero SDK init
     *
     * @param context
     * @param mediaCode - 매체코드 형식
     * @param slotCode  - 슬롯코드
     */
    public static void init(Context context, String mediaCode, String slotCode) {
        init(context, mediaCode, slotCode, null);
    }
//-----------------------------------------------------------------------------------------------


    /**
     * Zenlero SDK init
     *
     * @param context
     * @param mediaCode - 매체코드 형식
     * @param slotCode  - 슬롯코드
     * @param categorys - 광고주 제품 배제/차단 리스트에 따른 광고 차단용 카테고리 코드
     */
    public static void init(Context context, String mediaCode, String slotCode, String[] categorys) {
        // Only init, onResume, onPause and getSDKVersion try to create the instance. Every other
        // public method returns quietly until one of them has succeeded.
        if (null == mClass || null == mZenleroSDK)
            getInstance(context);

        if (null == mClass || null == mZenleroSDK)
            return;

        try {
            // The lookup uses exact parameter types. If the implementation's signature changes,
            // this throws NoSuchMethodException, which is swallowed.
            Method m = mClass.getMethod("init", Context.class, String.class, String.class, String[].class);
            m.invoke(mZenleroSDK, context, mediaCode, slotCode, categorys);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
//-----------------------------------------------------------------------------------------------


    /**
     * Zenlero Debug on/off
     *
     * @param isDevType
     */
    public static void setDevType(boolean isDevType) {
        if (null == mClass || null == mZenleroSDK)
            return;

        try {
            Method m = mClass.getMethod("setDevType", boolean.class);
            m.invoke(mZenleroSDK, isDevType);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
//-----------------------------------------------------------------------------------------------


    /**
     * Zenlero SDK Play 콜백 메소드 등록하는 callback.<br>
     * 광고의 상태를 알려주는 콜백<br>
     * 광고가 재생가능 상태인지 알려주는 콜백<br>
     * 정상적으로 광고를 모두 보고난후 광고플레이어가 종료를 알려주는 콜백
     *
     * @param callback
     */
    public static void setZenleroListener(onZenleroListener callback) {
        // Kept only on this side and never passed to the implementation. Results reach it through
        // mCallBack, so it may be set before init.
        mCallBackListener = callback;
    }
//-----------------------------------------------------------------------------------------------


    private static void setProxyZenleroListener(Handler.Callback callback) {
        if (null == mClass || null == mZenleroSDK)
            return;

        try {
            Method m = mClass.getMethod("setZenleroListener", Handler.Callback.class);
            m.invoke(mZenleroSDK, callback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


//-----------------------------------------------------------------------------------------------


    /**
     * Zenlero resume
     *
     * @param context
     */
    public static void onResume(Context context) {
        // When this call has to create the instance, it returns without forwarding onResume. Only
        // the next onResume reaches the implementation.
        if (null == mClass || null == mZenleroSDK) {
            getInstance(context);
            return;
        }

        try {
            Method m = mClass.getMethod("onResume", Context.class);
            m.invoke(mZenleroSDK, context);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
//-----------------------------------------------------------------------------------------------


    /**
     * Zenlero pause
     */
    public static void onPause(Context context) {
        //-- ZenleroSDK init
        if (null == mClass || null == mZenleroSDK)
            getInstance(context);

        if (null == mClass || null == mZenleroSDK)
            return;

        try {
            Method m = mClass.getMethod("onPause", Context.class);
            m.invoke(mZenleroSDK, context);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
//-----------------------------------------------------------------------------------------------


    /**
     * Zenlero SDK Play - 광고의 재생여부를 확인하고 광고를 플레이어를 실행 시키는 메소드. <br>
     * 콜백 메소드 setZenleroListener() 를 등록 해야한다.
     */
    public static void zenleroStart() {
        if (null == mClass || null == mZenleroSDK)
            return;

        try {
            Method m = mClass.getMethod("zenleroStart");
            m.invoke(mZenleroSDK);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
//-----------------------------------------------------------------------------------------------


    /**
     * SDK 현재버전을 확인 하는 메소드
     *
     * @param context
     * @return
     */
    public static String getSDKVersion(Context context) {
        //-- ZenleroSDK init
        if (null == mClass || null == mZenleroSDK)
            getInstance(context);

        // Falls back to the hard-coded version string when the implementation cannot be loaded.
        if (null == mClass || null == mZenleroSDK)
            return "1.1.7";

        try {
            Method m = mClass.getMethod("getSDKVersion");
            return (String) m.invoke(mZenleroSDK);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Also used when the reflective call fails.
        return "1.1.7";
    }
//-----------------------------------------------------------------------------------------------


    /**
     * SDK 버전 기록 메소드
     *
     * @param SDK_VERSION
     */
    public static void setSDKVersion(String SDK_VERSION) {
        if (null == mClass || null == mZenleroSDK)
            return;

        try {
            Method m = mClass.getMethod("setSDKVersion", String.class);
            m.invoke(mZenleroSDK, SDK_VERSION);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
//-----------------------------------------------------------------------------------------------


    /**
     * 광고재생 가능여부를 확인하기 위한 AD 상태 확인 요청 메소드
     *
     * @param context
     */
    public static void reloadAdStatus(Context context) {
        // Passes a null listener; the reflective lookup still needs the two-argument signature.
        reloadAdStatus(context, null);
    }
//-----------------------------------------------------------------------------------------------


    /**
     * 광고재생 가능여부를 확인하기 위한 AD 상태 확인 요청 메소드
     *
     * @param context
     */
    public static void reloadAdStatus(Context context, onReloadListener listener) {
        if (null == mClass || null == mZenleroSDK)
            return;

        try {
            Method m = mClass.getMethod("reloadAdStatus", Context.class, onReloadListener.class);
            m.invoke(mZenleroSDK, context, listener);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
//-----------------------------------------------------------------------------------------------


    /**
     * 광고재생 가능여부를 확인 리턴 메소드
     *
     * @param context
     */
    public static boolean isAdReady(Context context) {
        if (null == mClass || null == mZenleroSDK)
            return false;

        try {
            Method m = mClass.getMethod("isAdReady", Context.class);
            // Unboxing cast; a null result throws inside the try and is reported as false.
            return (boolean) m.invoke(mZenleroSDK, context);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }
//-----------------------------------------------------------------------------------------------


    /**
     * VIDEO Play Activity에서 광고 플레이어를 실행시키는 메소드
     *
     * @param activity
     */
    static void playAd(Activity activity) {
        // Package-private hooks for the player activity. Unlike init, they never create the
        // instance.
        if (null == mClass || null == mZenleroSDK)
            return;

        try {
            Method m = mClass.getMethod("playAd", Activity.class);
            m.invoke(mZenleroSDK, activity);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
//-----------------------------------------------------------------------------------------------


    /**
     * VIDEO Play Activity에서 onError를 감지 했을 경우 대처 메소드 호출
     */
    static void onError() {
        if (null == mClass || null == mZenleroSDK)
            return;

        try {
            Method m = mClass.getMethod("onError");
            m.invoke(mZenleroSDK);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
//-----------------------------------------------------------------------------------------------


    /**
     * 광고 플레이어를 제거하는 메소드
     */
    static void removeAdsPlayer() {
        if (null == mClass || null == mZenleroSDK)
            return;
        try {
            Method m = mClass.getMethod("removeAdsPlayer");
            m.invoke(mZenleroSDK);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
//-----------------------------------------------------------------------------------------------


    /**
     * VIDEO Play Activity에서 광고 webView에 접근하기 위한 시작점을 pause
     */
    static void pauseAds() {
        if (null == mClass || null == mZenleroSDK)
            return;
        try {
            Method m = mClass.getMethod("pauseAds");
            m.invoke(mZenleroSDK);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
//-----------------------------------------------------------------------------------------------


    /**
     * 광고 web layout에 문제가 발생 하면 체크한다.
     */
    static boolean isWebViewError() {
        if (null == mClass || null == mZenleroSDK)
            return false;
        try {
            Method m = mClass.getMethod("isWebViewError");
            return (boolean) m.invoke(mZenleroSDK);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }
//-----------------------------------------------------------------------------------------------


    /**
     * VIDEO Play Activity에서 광고 webView에 접근하기 위한 시작점을 restart
     */
    static void restartAds() {
        if (null == mClass || null == mZenleroSDK)
            return;
        try {
            Method m = mClass.getMethod("restartAds");
            m.invoke(mZenleroSDK);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
//-----------------------------------------------------------------------------------------------


    /**
     * 가로 / 세로 변경 이벤트를 제어한다.
     */
    static void onConfigurationChanged() {
        if (null == mClass || null == mZenleroSDK)
            return;
        try {
            Method m = mClass.getMethod("onConfigurationChanged");
            m.invoke(mZenleroSDK);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
//-----------------------------------------------------------------------------------------------


    /**
     * test debug on/off
     *
     * @param context context
     * @param bTest   test debug mode
     */
    public static void setTestingUpdate(Context context, boolean bTest) {
        // Goes straight to ZenleroUtils, so it works before init.
        ZenleroUtils.setTestUpdate(context, bTest);
    }

}
