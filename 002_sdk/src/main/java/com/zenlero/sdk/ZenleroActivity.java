/*
 * Shows a full-screen black activity in which the SDK core plays an ad, and forwards each
 * lifecycle event to the static ZenleroSDK methods. A static flag keeps at most one instance
 * showing: a second instance finishes in onCreate, and because its own isShowingAd stays false it
 * skips the cleanup in onDestroy. Resume hides the system bars again and restarts playback, and
 * pause pauses it. Destroying the instance that owns the flag clears the flag and removes the ad
 * player.
 */
package com.zenlero.sdk;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

public class ZenleroActivity extends Activity {
    String mediaCode = "";
    String slotCode = "";
    String categoryCode = "";

    private static final String TAG = "#DEBUG#";
    /**
     * Shared by all instances; it is set by the instance that takes the screen and cleared only in
     * that instance's onDestroy.
     */
    private static boolean isZenleroActivityShow = false;
    /**
     * Marks this instance as the owner of the static flag, so onDestroy knows whether to release
     * it.
     */
    private boolean isShowingAd = false;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if(isZenleroActivityShow) {
            finish();
            return;
        }
        isZenleroActivityShow = true;
        isShowingAd = true;

        LinearLayout linLayout = new LinearLayout(this);
        linLayout.setBackgroundColor(Color.BLACK);
        linLayout.setOrientation(LinearLayout.VERTICAL);

        FrameLayout.LayoutParams linLayoutParam = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,FrameLayout.LayoutParams.MATCH_PARENT);

        setContentView(linLayout, linLayoutParam);

        hideSoftKey();


        try {
            ZenleroSDK.playAd(this);
        }
        catch ( Exception e ){
            // ZenleroSDK.playAd already catches failures of its reflective call, so this branch
            // runs only for exceptions that escape it.
            ZenleroSDK.onError();

            e.printStackTrace();
            Log.i(TAG, "zenlero_activity onCreate Exception");
        }
    }
    @Override
    public void onDestroy(){
        super.onDestroy();

        // A second instance that finished at once leaves the ad of the one on screen alone.
        if (!isShowingAd)
            return;

        isZenleroActivityShow = false;

        ZenleroSDK.removeAdsPlayer();
    }


    @Override
    public void onPause() {
        super.onPause();


        ZenleroSDK.pauseAds();
    }


    private void hideSoftKey() {
        // Bits are ORed into the current visibility so existing bits stay set; KITKAT adds sticky
        // immersive mode so the bars hide again after a swipe.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            try {
                View decorView = getWindow().getDecorView();
                int uiOption = getWindow().getDecorView().getSystemUiVisibility();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) { // hide the navigation bar
                    uiOption |= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
                }
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {  // fullscreen, hides the status bar
                    uiOption |= View.SYSTEM_UI_FLAG_FULLSCREEN;
                }
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) { // sticky immersive mode
                    uiOption |= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
                }
                decorView.setSystemUiVisibility(uiOption);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        hideSoftKey();

        ZenleroSDK.restartAds();

    }

    @Override
    public void onBackPressed() {
        // Back is ignored unless the ad web view reported an error, so the user cannot leave
        // during a normal ad.
        if(ZenleroSDK.isWebViewError()){
            super.onBackPressed();
        }
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);

        ZenleroSDK.onConfigurationChanged();

    }
}
