/*
 * Hosts the SDK in a screen built in code: a button asks the SDK to start an ad, and a text line
 * shows the last result the SDK's listener reports.
 */
package com.zenlero.example;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenlero.sdk.ZenleroResult;
import com.zenlero.sdk.ZenleroSDK;
import com.zenlero.sdk.onZenleroListener;

/**
 * A host app's screen: it sets the SDK's listener, inits it with its media and slot codes,
 * forwards onResume / onPause, and shows an ad on "Show ad".
 */
public class MainActivity extends Activity {
    static final String MEDIA_CODE = "zenlero";
    static final String SLOT_CODE = "example_ads";

    private TextView mResultView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Button showAd = new Button(this);
        showAd.setText("Show ad");
        showAd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ZenleroSDK.zenleroStart();
            }
        });
        mResultView = new TextView(this);
        mResultView.setText("Last result: none");

        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(showAd);
        layout.addView(mResultView);
        setContentView(layout);

        // The listener is set before init, so results from any ad this screen shows reach the text
        // view.
        ZenleroSDK.setZenleroListener(new onZenleroListener() {
            @Override
            public void adcallbackmessage(ZenleroResult result) {
                // Runs with each result the SDK reports; the text shows the result's string form.
                mResultView.setText("Last result: " + result);
            }
        });
        ZenleroSDK.init(this, MEDIA_CODE, SLOT_CODE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each resume and pause of this screen is passed on to the SDK with the activity itself.
        ZenleroSDK.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        ZenleroSDK.onPause(this);
    }
}
