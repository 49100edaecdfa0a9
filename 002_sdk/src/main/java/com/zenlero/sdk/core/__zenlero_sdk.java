/*
 * Acts as the single core object that ZenleroSDK reaches by reflection, so its public method names
 * and parameter types must match those lookups. It keeps the application context, a zenlero_main
 * that does the ad work, and a main-looper Handler used to deliver results. init records the media
 * and slot codes, checks the storage permission, resets and initializes zenlero_main, and only
 * then marks the object ready. zenleroStart then asks zenlero_main whether an ad is available and
 * either opens ZenleroActivity or reports NOAD. Every result from zenlero_main passes through
 * mInZenleroListener, which removes the ad player and turns the result into a Message code for the
 * facade's callback.
 */
package com.zenlero.sdk.core;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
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
     * Created on the first getInstance(Context) call and never replaced.
     */
    private static __zenlero_sdk sInstance = null;

    /**
     * Holds the application context, so the singleton does not keep an Activity alive.
     */
    private Context mContext;
    private zenlero_main mZenleroMain;
    /**
     * Set only after a successful init; while it is false, zenleroStart retries init and playAd
     * refuses to play.
     */
    private boolean init = false;

    private String mMediaCode;
    private String mSlotCode;

    private Handler mHandler;
    private Handler.Callback mZenleroListener;

    private Utils.AdvertisingUtils.AdvertisingInfo mAdverInfo;

    private boolean mIsEmulator;
    /**
     * True while an availability check is in flight; further zenleroStart calls return without any
     * callback until one of the check's callbacks clears it.
     */
    private boolean bCheckAd;

    private __zenlero_sdk(Context context){
        mContext = context.getApplicationContext();
        mZenleroMain = new zenlero_main();
        mZenleroMain.setOnZenleroListner(mInZenleroListener);
        mHandler = new Handler(mContext.getMainLooper());
        mIsEmulator = false;

        // Detection reports through a callback, and mIsEmulator stays false until the callback
        // arrives, so an earlier zenleroStart treats the device as real.
        EmulatorDetector detector = EmulatorDetector.with(context);
        detector.detect(new EmulatorDetector.OnEmulatorDetectorListener() {
            @Override
            public void onResult(boolean isEmulator) {
                mIsEmulator = isEmulator;
                VLog.e("zenlero","[EmulatorDetector] " + mIsEmulator);
            }

        });

        // Starts fetching advertising info with no callback.
        Utils.AdvertisingUtils.internalFetchAdvertisingInfoAsync(mContext, null);

    }
    private void checkMainLooper(Context context){
        // Replaces the handler only when its looper is not the main one and the given context's
        // looper is.
        if( mHandler.getLooper() != Looper.getMainLooper() && context.getMainLooper() == Looper.getMainLooper() ){
            mHandler = new Handler(context.getMainLooper());
        }
    }
    private void setMediaCode( String mediaCode){
        mMediaCode = mediaCode;
        if(mZenleroMain != null)
            mZenleroMain.mediaCode = mediaCode;
    }
    private void setSlotCode( String slotCode){
        mSlotCode = slotCode;
        if(mZenleroMain != null)
            mZenleroMain.slotCode = slotCode;
    }

    /**
     * The context of the first call creates the singleton; later contexts are used only for the
     * looper check.
     */
    static public __zenlero_sdk getInstance(Context context){
        if(sInstance == null) {
            sInstance = new __zenlero_sdk(context);
        }
        sInstance.checkMainLooper(context);
        return getInstance();
    }

    static __zenlero_sdk getInstance(){
        return sInstance;
    }
    @ZenleroInterface(version = "1.1.3")
    private onZenleroListener mInZenleroListener = new onZenleroListener() {
        @Override
        public void adcallbackmessage(ZenleroResult result) {

            if(mZenleroMain != null){
                mZenleroMain.removeAdsPlayer();
            }
            if( mZenleroListener != null) {
                Message msg = new Message();
                switch (result){
                    case NOAD:
                        msg.arg1 = 1;
                        break;
                    case ERROR:
                        msg.arg1 = 2;
                        break;
                    case SKIP:
                        msg.arg1 = 3;
                        break;
                    case SUCCESS:
                        msg.arg1 = 0;
                        break;
                    case ADREADY:
                        msg.arg1 = 4;
                        break;
                }
                msg.obj = result;

                // The callback is called directly rather than sent through mHandler, so it runs on
                // the thread that reported the result.
                mZenleroListener.handleMessage( msg);
            }
        }
    };

    /**
     * @param mediaCode 매체별로 부여되는 고유코드
     * @param slotCode  매체가 보유한 슬롯의 고유코드
     * @return 성공시 true 실패시 false
     */
    @ZenleroInterface(version = "1.1.3")
    public boolean init(Context context, String mediaCode, String slotCode) {
        return init(context, mediaCode, slotCode, null);
    }

    /**
     * @param mediaCode 매체별로 부여되는 고유코드
     * @param slotCode  매체가 보유한 슬롯의 고유코드
     * @param categorys 카테고리(장르)별 코드 배열
     * @return 성공시 true 실패시 false
     */
    @ZenleroInterface(version = "1.1.3")
    public boolean init(Context context, String mediaCode, String slotCode, String[] categorys) {

        __zenlero_sdk sm = getInstance(context);
        // The codes are stored before the permission check, so they survive a failed init and
        // zenleroStart can retry with them.
        sm.mMediaCode = mediaCode;
        sm.mSlotCode = slotCode;

        try {

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // Runs only on API 23 and later; a denied permission returns false and leaves init
                // false.
                if(context.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED){
                	Log.e("zenlero",  "Permission  Manifest.permission.WRITE_EXTERNAL_STORAGE  DENIED");
                	return false;
            	}
            }

        }
        catch( Exception e ){
            e.printStackTrace();
            return false;
        }


        Utils.ExceptionHandler.register(context);
        // For example, {"0101", "05"} becomes "0101|05", and a null array becomes an empty string.
        String categoryCode = sm.convertCategory(categorys);
        if (sm.mZenleroMain != null) {
            // Removing any existing player first lets a repeated init start fresh.
            sm.mZenleroMain.removeAdsPlayer();
        }


        sm.mZenleroMain.init(context, mediaCode, slotCode, categoryCode);



        sm.init = true;
        return true;
    }
    /**
     * 개발 모드 여부 설정
     */
    @ZenleroInterface(version = "1.1.3")
    public void setDevType(boolean isDevType) {
        if (__zenlero_sdk.getInstance().mContext == null) {
            try {
                // The exception is thrown and caught at once only to print a stack trace; the call
                // then returns without effect.
                throw new NullPointerException("[INIT] ZenleroSDK init First!!!");
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }
        }
        __zenlero_sdk.getInstance().mZenleroMain.setDevType(isDevType);
    }

    /**
     * Zenlero Listener
     *
     * @param listener 결과를 알 수 있는 Callback Handler.Callback
     */
    @ZenleroInterface(version = "1.1.3")
    public void setZenleroListener(Handler.Callback listener) {
        if (__zenlero_sdk.getInstance().mContext == null) {
            try {
                throw new NullPointerException("[INIT] ZenleroSDK init First!!!");
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }
        }
        // The facade registers its mCallBack here each time it loads the core.
        __zenlero_sdk.getInstance().mZenleroListener = listener;
    }


    @ZenleroInterface(version = "1.1.3")
    public void onResume(Context context) {
        __zenlero_sdk sm = getInstance(context);
        sm.mZenleroMain.adsPlayerCheck(context);
    }

    /**
     * Empty, so the onPause that the facade forwards has no effect.
     */
    @ZenleroInterface(version = "1.1.3")
   public void onPause(Context context) {

    }


    /**
     * Zenlero Start
     * 재고가 있는 경우 com.zenlero.sdk.ZenleroActivity를 실행 합니다.
     */
    @ZenleroInterface(version = "1.1.3")
    public void zenleroStart() {

        // The media and slot codes must already be stored by an earlier init, even a failed one.
        if (__zenlero_sdk.getInstance().mContext == null || TextUtils.isEmpty(__zenlero_sdk.getInstance().mMediaCode) || TextUtils.isEmpty(__zenlero_sdk.getInstance().mSlotCode)) {
        	try {
                throw new NullPointerException("[INIT] ZenleroSDK init First!!!");
            } catch (Exception e) {
                e.printStackTrace();
            }
            return;
        }
        if (!__zenlero_sdk.getInstance().init) {
            // The retry uses the three-argument init, so categories given to the first init are
            // not passed again and the category string becomes empty.
            if (!init(__zenlero_sdk.getInstance().mContext, __zenlero_sdk.getInstance().mMediaCode, __zenlero_sdk.getInstance().mSlotCode)) {
                return;
            }
        }

        Utils.ManifestUtils.checkVideoActivitiesDeclared( __zenlero_sdk.getInstance().mContext );


        // On an emulator outside dev mode, NOAD is posted to the main thread instead of checking
        // for an ad.
        if (!__zenlero_sdk.getInstance().mZenleroMain.devType && mIsEmulator == true) {
            Log.e("zenlero", "시뮬레이터에서는 광고를 요청 할 수 없습니다.");
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    mInZenleroListener.adcallbackmessage(ZenleroResult.NOAD);
                }
            });

            return;
        }

        // Drops a start request while a check is already running.
        if (bCheckAd == true)
            return;
        bCheckAd = true;


        __zenlero_sdk.getInstance().mZenleroMain.checkAvailableAd(new zenlero_ads_player.adStateListener() {
            public void onBackgoundAdReady()		// 재고가 있는 경우
            {
                // bCheckAd is cleared in the posted task on the main thread, while the no-ad path
                // clears it at once on the reporting thread.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            bCheckAd = false;
                            Intent intent = new Intent( __zenlero_sdk.getInstance().mContext, ZenleroActivity.class);
                            // NEW_TASK is required because the activity is started from the
                            // application context rather than from an Activity.
                            intent.setFlags( Intent.FLAG_ACTIVITY_NEW_TASK );
                            __zenlero_sdk.getInstance().mContext.startActivity(intent);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
            public void onBackgoundNoAd()			// 재고가 없는 경우
            {
                bCheckAd = false;
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mInZenleroListener.adcallbackmessage(ZenleroResult.NOAD);
                    }
                });
            }
        });

    }

    /**
     * getSDKVersion
     *
     * @return sdk version
     */

    @ZenleroInterface(version = "1.1.3")
    public String getSDKVersion() {
        return zenlero_constant.SDK_VERSION;
    }
    @ZenleroInterface(version = "1.1.3")
    public void setSDKVersion(String version) {
        // Overwrites the static version for the whole process, and getSDKVersion then returns the
        // new value.
        zenlero_constant.SDK_VERSION = version;
    }

    /**
     * @deprecated reloadAdStatus(Context, onReloadListener) 사용
     */
    @Deprecated()
    @ZenleroInterface(version = "1.1.3")
	public void checkAdStatus(Context context){
        reloadAdStatus(context, null );
    }

    @ZenleroInterface(version = "1.1.5")
    public void reloadAdStatus(Context context, onReloadListener listener ){
        if(__zenlero_sdk.getInstance().mZenleroMain.devType){
        }
        __zenlero_sdk sm = getInstance(context);
        // The listener may be null, as checkAdStatus passes.
        sm.mZenleroMain.reloadAdStatus( listener);
    }

    /**
     * 광고 캐시 여부 확인
     */
    @ZenleroInterface(version = "1.1.5")
    public boolean isAdReady(Context context){
        __zenlero_sdk sm = getInstance(context);
        return sm.mZenleroMain.isAdReady();
    }

    /**
     * A separator is added only after a non-empty result, so {"", "05"} yields "05" and an empty
     * array yields an empty string.
     */
    private String convertCategory(String[] categoris) {
        String strCategory = "";
        if (categoris == null) return strCategory;

        for (String category : categoris) {
            if (!TextUtils.isEmpty(strCategory)) strCategory += "|";
            strCategory += category;
        }

        return strCategory;
    }

    void setAdvertisingInfo(String advertisingId, boolean isLimitAdTrackingEnabled) {
        mAdverInfo = new Utils.AdvertisingUtils.AdvertisingInfo(advertisingId, isLimitAdTrackingEnabled);
    }

    Utils.AdvertisingUtils.AdvertisingInfo getAdverInfo() {
        return mAdverInfo;
    }

    zenlero_main getZenleroMain() {
        return mZenleroMain;
    }

    @ZenleroInterface(version = "1.1.3")
    public void playAd(Activity activity) {

        // Without a successful init the hosting activity is closed at once, as it also is when
        // zenlero_main.playAd throws.
        if(!__zenlero_sdk.getInstance().init){
            activity.finish();
            return;
        }

        try {
            mZenleroMain.playAd( activity );
        }
        catch ( Exception e ){
            e.printStackTrace();
            activity.finish();

        }
    }

    @ZenleroInterface(version = "1.1.3")
    public void onError(){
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
    public void onConfigurationChanged()
    {
        mZenleroMain.onConfigurationChanged();

    }

    @ZenleroInterface(version = "1.1.3")
    public boolean isWebViewError() {
       // Before any player exists there is no web view error to report.
       if( mZenleroMain.vap == null )
            return false;
        return mZenleroMain.vap.isWebViewError();
    }
}
