/*
 * Tests two ZenleroSDK settings kept in core statics: the reported SDK version, and the
 * testing-update flag, seen through whether zenlero_file logs while it reads a frequency file.
 */
package com.zenlero.sdk.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.zenlero.sdk.ZenleroSDK;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class ZenleroSDKTest {
    private Context context;

    @Before
    public void setUp() {
        SdkTestSupport.reset();
        context = SdkTestSupport.context();
    }

    @Test
    public void sdkVersionIsTheCoresAndSetSDKVersionChangesIt() {
        // reset copies the sdk.version property into zenlero_constant.SDK_VERSION, so this is the
        // starting value.
        assertEquals(SdkTestSupport.VERSION, ZenleroSDK.getSDKVersion(context));

        ZenleroSDK.setSDKVersion("x");

        assertEquals("x", ZenleroSDK.getSDKVersion(context));
    }

    @Test
    public void testingUpdateSwitchesTheDebugLogAndIsKept() throws Exception {
        assertFalse(logsWhileReadingFiles());

        ZenleroSDK.setTestingUpdate(context, true);
        assertTrue(logsWhileReadingFiles());

        // reset sets ZenleroUtils.mTestUpdate back to false, so the true seen next must have been
        // reloaded by getSDKVersion.
        SdkTestSupport.reset(); // a restart: the flag comes back from the SDK's preferences
        ZenleroSDK.getSDKVersion(context);
        assertTrue(logsWhileReadingFiles());

        ZenleroSDK.setTestingUpdate(context, false);
        assertFalse(logsWhileReadingFiles());
    }

    // The file helper logs each frequency file it reads.
    private boolean logsWhileReadingFiles() throws Exception {
        zenlero_file files = new zenlero_file(context);
        // Cleared after the constructor so only output from the read counts.
        ShadowLog.clear();
        files.readTodayFreqFile("d", "1", "i");
        return !ShadowLog.getLogs().isEmpty();
    }
}
