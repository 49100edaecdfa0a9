/*
 * Holds one ad player view and the ad file helper and connects them to the host app. init creates
 * both, shortens the category, and starts the background ad list fetch at most once per media,
 * slot and category key; the fetch callbacks set the player's isAdReady flag. playAd attaches the
 * player full screen to a given Activity and starts it, setting playingAds to 1, which gates
 * pauseAds, restartAds and adsPlayerCheck; removeAdsPlayer resets it and finishes that Activity.
 * Player events reach the host through an inner listener that forwards to whatever listener
 * setOnZenleroListner last stored.
 */
package com.zenlero.sdk.core;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.zenlero.sdk.ZenleroActivity;
import com.zenlero.sdk.ZenleroResult;
import com.zenlero.sdk.onReloadListener;
import com.zenlero.sdk.onZenleroListener;

import java.util.ArrayList;

class zenlero_main {
    zenlero_ads_player vap = null;
    /**
     * 1 once playAd has started an ad and until removeAdsPlayer runs; 0 otherwise.
     */
    int playingAds = 0;
    Context context;
    Activity ads_activity;
    zenlero_file vf;
    FrameLayout.LayoutParams lp = null;
    String mediaCode;
    String slotCode;
    String cateCode;
    boolean devType = false;
    onZenleroListener mZenleroListner;

    /*
     * 개발모드 설정
     */
    @ZenleroInterface(version = "1.1.3")
    void setDevType(boolean iDevType) {
        // Forwarded to an existing player; init passes the flag to the file helper, so it must be
        // set before init to change the ad list request.
        devType = iDevType;
        if (vap != null) {
            vap.setDevType(devType);
        }

    }

    /**
     * Keys already fetched by this object; only the joined string is compared, so media "ab", slot
     * "c" and media "a", slot "bc" with the same category count as one key.
     */
    private ArrayList<String> mInitList = new ArrayList<String>();

    /**
     * 초기 데이터 설정 <br>
     * <li>param media : 미디어 code 입니다.
     * <li>param slot : 슬롯 code 입니다.
     * <li>param cate : 카테고리 code 입니다.
     */
    @ZenleroInterface(version = "1.1.3")
    void init(Context context, String media, String slot, String cate) {
        final String keys = media + slot + cate;
        VLog.e("init downalod check : " + keys);
        // Each init call builds a new helper, which reruns the old-file cleanup, and a new player
        // that replaces the previous one.
        vf = new zenlero_file(context);

        vap = new zenlero_ads_player(context);
        vap.setOnZenleroListener(mInZenleroListener);

        mediaCode = media;
        slotCode = slot;
        cateCode = cate;
        // Only the first two "|"-separated parts are kept; for example "a|b|c|d" becomes "a|b",
        // while "a|b" or "a" pass unchanged.
        if (cateCode != null && !cateCode.equals("")) {
            String[] categories = cateCode.split("\\|");
            if (categories.length > 2) {
                cateCode = categories[0] + "|" + categories[1];
            }
        }
        vf.setDevType(devType);
        if (!mInitList.contains(keys)) {
            mInitList.add(keys);
            // The callbacks run on the fetch thread and read vap when they fire, so they update
            // whichever player the latest init created.
            vf.setCreFile(mediaCode, slotCode, cateCode, new zenlero_ads_player.adStateListener() {
                @Override
                public void onBackgoundNoAd() {
                    if (vap != null) {
                        vap.isAdReady = false;
                    }
                }

                @Override
                public void onBackgoundAdReady() {
                    if (vap != null) {
                        vap.isAdReady = true;
                    }
                }
            });
        }
    }

    void reloadAdStatus(final onReloadListener listener) {
        // Both outcomes end in onReloadFinish, so the caller learns only that the check is over,
        // not its result; true selects the player's second check mode.
        checkAvailableAd(new zenlero_ads_player.adStateListener() {
                             @Override
                             public void onBackgoundNoAd() {
                                 if (listener != null) {
                                     listener.onReloadFinish();
                                 }
                             }

                             @Override
                             public void onBackgoundAdReady() {
                                 if (listener != null) {
                                     listener.onReloadFinish();
                                 }
                             }
                         }
                , true);
    }

    /**
     * 전면광고 재생유무를 알기위해서 내부 데이터 확인 <br>
     */
    void checkAvailableAd(zenlero_ads_player.adStateListener adstate) {
        checkAvailableAd(adstate, false);

    }

    private void checkAvailableAd(zenlero_ads_player.adStateListener adstate, boolean bCheck) {
        // Before init there is no player, so the answer is no ad, given at once on the calling
        // thread.
        if (vap == null) {
            adstate.onBackgoundNoAd();
            return;
        }
        // Player settings are reapplied before every check and every play, so they follow the
        // latest init.
        initPlayer();
        vap.checkAvailableAd(adstate, bCheck);

    }

    private boolean adsPlaying() {
        if (playingAds == 1) {
            return true;
        } else {
            return false;
        }
    }

    private void initPlayer() {
        vap.setMedia(mediaCode);
        vap.setSlot(slotCode);
        vap.setCate2(cateCode);

        vap.setSkipScale(5);
        vap.setDownScale(5);
        vap.setMargin(25);

    }

    /**
     * 광고재생하는 구간 <br>
     * 전달받은 Activity에 광고 뷰를 붙여서 광고를 재생함
     */
    @ZenleroInterface(version = "1.1.3")
    void playAd(Activity activity) throws Exception {
        this.ads_activity = activity;
        // Needs a prior init and a player whose vasttype is set; otherwise it throws without
        // changing playingAds.
        if (vap == null || vap.vasttype == null) {
            throw new RuntimeException("vap == null and vap.vasttype = null");
        }
        playingAds = 1;
        initPlayer();
        // FILL_PARENT makes the player cover the whole content area of the Activity.
        lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT);

        ads_activity.addContentView(vap, lp);
        vap.setPlay();
    }

    /**
     * Stops playback, detaches the player from its parent and finishes the Activity passed to
     * playAd.
     */
    private void activityFinished() {
        if (vap != null) {
            vap.wpreroll_stop();
            vap.removeAllViews();

            try {
                ViewGroup parentViewGroup = (ViewGroup) vap.getParent();
                if (parentViewGroup != null) {
                    parentViewGroup.removeView(vap);
                }
                if (ads_activity != null) {
                    ads_activity.finish();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @ZenleroInterface(version = "1.1.5")
    public boolean isAdReady() {
        if( vap == null ) return false;
        return vap.isAdReady;
    }

    /**
     * 광고재생하는 구간이 멈추고 파괴됨
     */
    @ZenleroInterface(version = "1.1.3")
    void removeAdsPlayer() {
        // Stops and clears views and resets the playing flag; activityFinished then repeats the
        // stop before detaching the view.
        if (vap != null) {
            vap.wpreroll_stop();
            vap.removeAllViews();
            playingAds = 0;
            activityFinished();
        }
    }

    /**
     * 광고 일시정지
     */
    @ZenleroInterface(version = "1.1.3")
    void pauseAds() {
        if (vap != null && playingAds == 1) {
            vap.pauseAds();
        }
    }

    /**
     * 광고 다시 재생
     */
    @ZenleroInterface(version = "1.1.3")
    void restartAds() {
        if (vap != null && playingAds == 1) {
            vap.restartAds();
        }
    }

    /**
     * 광고 재생 중이면 광고 Activity를 실행
     */
    @ZenleroInterface(version = "1.1.3")
    void adsPlayerCheck(Context context) {
        this.context = context;
        // Starts the activity only while an ad is playing; FLAG_ACTIVITY_NEW_TASK is needed when
        // context is not an Activity.
        if (adsPlaying()) {
            Intent intent = new Intent(this.context, ZenleroActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    /**
     * The host listener is looked up at each event, so it can be set or replaced after init.
     */
    private onZenleroListener mInZenleroListener = new onZenleroListener() {
        @Override
        public void adcallbackmessage(ZenleroResult result) {
            VLog.e("zenlero", "adcallbackmessage : " + result.name());
            if (mZenleroListner != null) {
                mZenleroListner.adcallbackmessage(result);
            }
        }
    };

    @ZenleroInterface(version = "1.1.3")
    void setOnZenleroListner(onZenleroListener zenlero_listener) {
        mZenleroListner = zenlero_listener;
    }

    @ZenleroInterface(version = "1.1.3")
    void onError(){
        // Sends ERROR through the listener held by the player.
        if (vap != null && vap.mZenleroListner != null) {
            vap.mZenleroListner.adcallbackmessage(ZenleroResult.ERROR);
        }
    }

    @ZenleroInterface(version = "1.1.3")
    void onConfigurationChanged() {
        if (vap != null) {
            vap.reArrangVideo();
        }
    }
}
