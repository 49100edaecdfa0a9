/*
 * Checks that ZenleroSDK.init sends nothing while storage permission is missing, and that a later
 * SdkTestSupport.init leads to a request on the test_ads placement.
 */
package com.zenlero.sdk.core;

import static com.zenlero.sdk.core.SdkTestSupport.context;
import static com.zenlero.sdk.core.SdkTestSupport.waitFor;
import static org.junit.Assert.assertTrue;

import com.zenlero.sdk.ZenleroSDK;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import adserver.AdServer;

@RunWith(RobolectricTestRunner.class)
public class StoragePermissionTest {
    private AdServer server;

    @Before
    public void setUp() throws Exception {
        SdkTestSupport.reset();
        server = SdkTestSupport.server();
    }

    @Test
    public void initIsRefusedUntilStorageIsGranted() throws Exception {
        ZenleroSDK.init(context(), "zenlero", "test_ads");
        // The half-second idle gives any request time to reach the server before the empty check,
        // so a quick pass does not come from timing alone.
        SdkTestSupport.idle(500);
        assertTrue(server.requests().isEmpty());

        SdkTestSupport.init("zenlero", "test_ads");
        waitFor(() -> !server.requests("/zenlero/test_ads?").isEmpty());
    }
}
