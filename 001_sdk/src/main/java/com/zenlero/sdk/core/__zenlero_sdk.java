/*
 * Singleton behind the public SDK calls, holding the application context, the media and slot
 * codes, a main-looper handler and a zenlero_main that does the ad work, to which most public
 * methods simply delegate. zenleroStart checks that init has supplied both codes, refuses to
 * request ads on an emulator unless dev mode is on, and asks zenlero_main for an ad; when one is
 * ready it launches ZenleroActivity. Every ad result passes through mInZenleroListener, which
 * removes the ad player and hands the result on as a Message whose arg1 code (0 to 4) is decoded
 * by the Handler.Callback registered through setZenleroListener.
 */
package com.zenlero.sdk.core;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.zenlero.sdk.ZenleroActivity;
import com.zenlero.sdk.ZenleroResult;
import com.zenlero.sdk.check.EmulatorDetector;
import com.zenlero.sdk.onReloadListener;
import com.zenlero.sdk.onZenleroListener;

public class __zenlero_sdk {
    /**
     * Created by the first getInstance(Context) call; getInstance() returns null until then.
     */
    private static __zenlero_sdk sInstance;
    private String mMediaCode;
    private String mSlotCode;
    private Context mContext;
    /**
     * Set by init; zenleroStart runs init itself when this is false, and playAd closes its
     * activity when it is false.
     */
    private boolean init = false;
    private Handler mHandler;
    /**
     * True while an ad check is in flight, so a second zenleroStart returns without starting
     * another; both ad-check callbacks clear it.
     */
    private boolean bCheckAd;
    /**
     * Stays false until the detector's callback reports, so a start made before then treats the
     * device as real.
     */
    private boolean mIsEmulator;

    private Handler.Callback mZenleroListener;
    private zenlero_main mZenleroMain;
    private Utils.AdvertisingUtils.AdvertisingInfo mAdverInfo;

    @ZenleroInterface(version = "1.1.3")
    private onZenleroListener mInZenleroListener = new onZenleroListener() {
        @Override
        public void adcallbackmessage(ZenleroResult msg) {
            // The player is removed for every result, before the callback runs, even when no
            // callback is registered.
            if (mZenleroMain != null)
                mZenleroMain.removeAdsPlayer();

            if (mZenleroListener != null) {
                Message message = new Message();

                switch (msg) {
                    case SUCCESS:
                        message.arg1 = 0;
                        break;
                    case NOAD:
                        message.arg1 = 1;
                        break;
                    case ERROR:
                        message.arg1 = 2;
                        break;
                    case SKIP:
                        message.arg1 = 3;
                        break;
                    case ADREADY:
                        message.arg1 = 4;
                        break;
                }

                message.obj = msg;

                mZenleroListener.handleMessage(message);
            }
        }
    };

    /**
     * The first context's application context is kept for the life of the singleton, so no
     * Activity is held. mHandler posts to its main looper.
     */
    private __zenlero_sdk(Context context) {
        mContext = context.getApplicationContext();
        mZenleroMain = new zenlero_main();
        mZenleroMain.setOnZenleroListner(mInZenleroListener);
        mHandler = new Handler(mContext.getMainLooper());

        mIsEmulator = false;

        EmulatorDetector detector = EmulatorDetector.with(context);
        detector.detect(new EmulatorDetector.OnEmulatorDetectorListener() {
            @Override
            public void onResult(boolean isEmulator) {
                mIsEmulator = isEmulator;
                VLog.e("zenlero", "[EmulatorDetector] " + mIsEmulator);
            }
        });

        // 광고 식별자 정보를 비동기로 조회
        Utils.AdvertisingUtils.internalFetchAdvertisingInfoAsync(mContext, null);
    }

    /**
     * Replaces the handler only when it is not on the main looper and the given context's looper
     * is, so posted results end up on the main thread.
     */
    private void checkMainLooper(Context context) {
        if(mHandler.getLooper() != Looper.getMainLooper()) {
            if(context.getMainLooper() == Looper.getMainLooper())
                mHandler = new Handler(context.getMainLooper());
        }
    }

    private void setMediaCode(String code) {
        mMediaCode = code;
        if (null != mZenleroMain) {
            mZenleroMain.mediaCode = code;
        }
    }

    private void setSlotCode(String code) {
        mSlotCode = code;
        if (null != mZenleroMain) {
            mZenleroMain.slotCode = code;
        }
    }

    /**
     * Only the first caller's context builds the instance; later contexts are used just for the
     * looper check.
     */
    public static __zenlero_sdk getInstance(Context context) {
        if (null == sInstance)
            sInstance = new __zenlero_sdk(context);
        sInstance.checkMainLooper(context);
        return getInstance();
    }

    static __zenlero_sdk getInstance() {
        return sInstance;
    }

// =========================================================================================

    @ZenleroInterface(version = "1.1.3")
    public boolean init(Context context, String mediaCode, String slotCode) {
        return init(context, mediaCode, slotCode, null);
    }

    @ZenleroInterface(version = "1.1.3")
    public boolean init(Context context, String mediaCode, String slotCode, String[] categorys) {
        //-- init getInstance
        __zenlero_sdk zenleroSdk = __zenlero_sdk.getInstance(context);
        // Sets the fields directly; zenlero_main receives the codes through its own init below.
        zenleroSdk.mMediaCode = mediaCode;
        zenleroSdk.mSlotCode = slotCode;

        //-- 예외처리 HandleException 등록
        Utils.ExceptionHandler.register(context);
        // Joins the category codes with '|' before handing them to zenlero_main, e.g. {"A","B"}
        // becomes "A|B".
        String strCategorys = zenleroSdk.convertCategory(categorys);

        if (null != zenleroSdk.mZenleroMain) {
            // Any player left from an earlier run is removed before zenlero_main is re-initialised
            // with the new codes.
            zenleroSdk.mZenleroMain.removeAdsPlayer();
            zenleroSdk.mZenleroMain.init(context, mediaCode, slotCode, strCategorys);
        }
        zenleroSdk.init = true;
        return true;
    }

    @ZenleroInterface(version = "1.1.3")
    public void setDevType(boolean b) {
        // The exception is thrown and caught only to print a stack trace; the method then returns
        // without changing the dev flag.
        if (getInstance().mContext == null) {
            try {
                throw new NullPointerException("[INIT] ZenleroSDK init First!!!");
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }
        }

        getInstance().mZenleroMain.setDevType(b);
    }
    //============================================================================================

    /**
     * 광고 결과 콜백 등록
     */
    @ZenleroInterface(version = "1.1.3")
    public void setZenleroListener(Handler.Callback callback) {
        if (getInstance().mContext == null) {
            try {
                throw new NullPointerException("[INIT] ZenleroSDK init First!!!");
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }
        }

        getInstance().mZenleroListener = callback;
    }

//==============================================================================================

    /**
     * Zenlero resume
     *
     * @param context
     */
    @ZenleroInterface(version = "1.1.3")
    public void onResume(Context context) {
        //-- ZenleroSDK init
        __zenlero_sdk zenleroSdk = __zenlero_sdk.getInstance(context);
        // Resume only re-checks the ad player; nothing else is refreshed here.
        zenleroSdk.mZenleroMain.adsPlayerCheck(context);
    }
//==============================================================================================

    /**
     * Zenlero pause
     *
     * @param context
     */
    @ZenleroInterface(version = "1.1.3")
    public void onPause(Context context) {

    }

//==============================================================================================

    /**
     * @description 광고의 재생유무를 확인하고 광고플레이를 재생 시키는 메소드. 콜백 메소드 등록 필요.
     */
    @ZenleroInterface(version = "1.1.3")
    public void zenleroStart() {
        // Both codes must be non-empty; otherwise the start is abandoned after the stack trace,
        // and no result callback is sent.
        if (getInstance().mContext == null || TextUtils.isEmpty(getInstance().mMediaCode) || TextUtils.isEmpty(getInstance().mSlotCode)) {
            try {
                throw new NullPointerException("[INIT] ZenleroSDK init First!!!");
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }
        }

        if(!getInstance().init) {
            // Re-runs init with the stored codes and no categories; init always returns true, so
            // the return below is not reached.
            if(!init(getInstance().mContext, getInstance().mMediaCode, getInstance().mSlotCode))
                return;
        }

        Utils.ManifestUtils.checkVideoActivitiesDeclared(getInstance().mContext);

        // Outside dev mode an emulator gets NOAD posted to the main thread through
        // mInZenleroListener, so the player is removed and the callback receives code 1 without
        // any ad request.
        if (getInstance().mZenleroMain.devType == false
                && mIsEmulator == true) {
            Log.e("zenlero", "시뮬레이터에서는 광고를 요청 할 수 없습니다.");
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    mInZenleroListener.adcallbackmessage(ZenleroResult.NOAD);
                }
            });
            return;
        }

        // A call made while a check is still running returns silently and produces no callback of
        // its own.
        if(bCheckAd) return;
        bCheckAd = true;

        getInstance().mZenleroMain.checkAvailableAd(new zenlero_ads_player.adStateListener() {
            @Override
            public void onBackgoundAdReady() {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            bCheckAd= false;
                            // mContext is the application context, not an Activity, so
                            // FLAG_ACTIVITY_NEW_TASK is required by Android to start an activity
                            // from it.
                            Intent intent = new Intent(getInstance().mContext, ZenleroActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                            getInstance().mContext.startActivity(intent);

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }

            @Override
            public void onBackgoundNoAd() {
                // On no ad the flag is cleared at once, and the NOAD result is posted to the main
                // thread.
                bCheckAd= false;
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mInZenleroListener.adcallbackmessage(ZenleroResult.NOAD);
                    }
                });
            }
        });
    }

    @ZenleroInterface(version = "1.1.3")
    public String getSDKVersion() {
        // SDK_VERSION is a static field, so setSDKVersion changes what every later call returns.
        return zenlero_constant.SDK_VERSION;
    }

    @ZenleroInterface(version = "1.1.3")
    public void setSDKVersion(String SDK_VERSION) {
        zenlero_constant.SDK_VERSION = SDK_VERSION;
    }

    @ZenleroInterface(version = "1.1.3")
    @Deprecated
    public void checkAdStatus(Context context) {
        reloadAdStatus(context, null);
    }

    @ZenleroInterface(version = "1.1.5")
    public void reloadAdStatus(Context context, onReloadListener listener) {
        if (getInstance().mZenleroMain.devType) {
        }


        // The listener is passed straight to zenlero_main; reloadAdStatus(context) from the facade
        // arrives here with null.
        getInstance(context).mZenleroMain.reloadAdStatus(listener);
    }

    @ZenleroInterface(version = "1.1.5")
    public boolean isAdReady(Context context) {
        return getInstance(context).mZenleroMain.isAdReady();
    }


//==============================================================================================

    private String convertCategory(String[] categorys) {
        // Null gives an empty string. An empty element adds no separator while nothing has
        // accumulated yet: {"", "B"} gives "B", but {"A", ""} gives "A|".
        String strCategory = "";
        if (null == categorys)
            return strCategory;

        for (String category : categorys) {
            if (!TextUtils.isEmpty(strCategory))
                strCategory += "|";

            strCategory += category;
        }

        return strCategory;
    }

//==============================================================================================

    void setAdvertisingInfo(String advertisingId, boolean isLimitAdTrackingEnabled) {
        // Each call replaces the stored info; getAdverInfo returns null until the first call.
        mAdverInfo = new Utils.AdvertisingUtils.AdvertisingInfo(advertisingId, isLimitAdTrackingEnabled);
    }

    Utils.AdvertisingUtils.AdvertisingInfo getAdverInfo() {
        return mAdverInfo;
    }
//==============================================================================================

    zenlero_main getZenleroMain() {
        return mZenleroMain;
    }

    @ZenleroInterface(version = "1.1.3")
    public void playAd(Activity activity) {
        //-- ZenleroSDK init
        if (!getInstance().init) {
            // An uninitialised SDK closes the player activity straight away instead of leaving it
            // open with nothing to show; a failure in playAd below closes it the same way.
            activity.finish();
            return;
        }

        try {
            mZenleroMain.playAd(activity);
        } catch (Exception e) {
            e.printStackTrace();
            activity.finish();
        }

    }

    @ZenleroInterface(version = "1.1.3")
    public void onError() {
        mZenleroMain.onError();
    }

    @ZenleroInterface(version = "1.1.3")
    public void removeAdsPlayer() {
        mZenleroMain.removeAdsPlayer();
    }

    @ZenleroInterface(version = "1.1.3")
    public void pauseAds() {
        mZenleroMain.pauseAds();
    }

    @ZenleroInterface(version = "1.1.3")
    public void restartAds() {
        mZenleroMain.restartAds();
    }

    @ZenleroInterface(version = "1.1.3")
    public void onConfigurationChanged() {
        mZenleroMain.onConfigurationChanged();
    }

    @ZenleroInterface(version = "1.1.3")
    public boolean isWebViewError() {
        // Without a player there is nothing to report, so no web view error is returned.
        if(null == mZenleroMain.vap)
            return false;

        return mZenleroMain.vap.isWebViewError();
    }
}
