package com.zenlero.sdk.core;

import static com.zenlero.sdk.core.SdkTestSupport.context;
import static com.zenlero.sdk.core.SdkTestSupport.init;
import static com.zenlero.sdk.core.SdkTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.zenlero.sdk.ZenleroCategory;
import com.zenlero.sdk.ZenleroSDK;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.lang.reflect.Field;

import adserver.AdServer;

@RunWith(RobolectricTestRunner.class)
public class InitTest {
    private AdServer server;

    @Before
    public void setUp() throws Exception {
        SdkTestSupport.reset();
        server = SdkTestSupport.server();
    }

    @Test
    public void initRequestsTheAdListAndDownloadsTheCreative() throws Exception {
        init("zenlero", "test_ads", ZenleroCategory.RPG, ZenleroCategory.MUSIC, ZenleroCategory.NEWS);

        // The creative counts as downloaded once ad01.mp4 in the media folder is non-empty.
        final File creative = new File(SdkTestSupport.mediaFolder(), "ad01.mp4");
        waitFor(() -> creative.length() > 0);
        // The trailing '?' matches only the ad-list request: the VAST request puts a '$' and an id
        // after the slot in its path, so its URI does not contain '/zenlero/test_ads?'.
        AdServer.Request adList = server.requests("/zenlero/test_ads?").get(0);
        assertTrue(adList.uri, adList.uri.contains("xml=json"));
        assertTrue(adList.uri, adList.uri.contains("&cat2=0101|03&"));
        assertTrue(adList.uri, adList.uri.endsWith("&sdk=" + SdkTestSupport.VERSION));
        // AdServer drops any port from the Host header and sets secure only for connections on its
        // TLS socket, so these check the host name and that https was used.
        assertTrue(adList.host.startsWith("ads."));
        assertTrue(adList.secure);
        assertTrue(ZenleroSDK.isAdReady(context()));
    }

    @Test
    public void aSlotWithoutCampaignsIsNotReady() throws Exception {
        init("zenlero", "no_ads");

        waitFor(() -> !server.requests("/zenlero/no_ads?").isEmpty());
        // Once the ad-list request is seen, a further 500 ms idle gives the SDK time to act on the
        // empty list before the checks that nothing was readied or fetched from /v/.
        SdkTestSupport.idle(500);
        assertFalse(ZenleroSDK.isAdReady(context()));
        assertEquals(0, server.requests("/v/").size());
    }

    @Test
    public void devTypeSendsTheAdListRequestToTheDevelopmentServer() throws Exception {
        ZenleroSDK.onResume(context());
        ZenleroSDK.setDevType(true);
        init("zenlero", "test_ads");

        waitFor(() -> !server.requests("/zenlero/test_ads?").isEmpty());
        assertTrue(server.requests("/zenlero/test_ads?").get(0).host.startsWith("tads."));
    }

    @Test
    public void anActivityPassedToInitIsNotKeptBySdk() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        ZenleroSDK.init(host, "zenlero", "no_ads");

        // mContext is private to __zenlero_sdk, so reflection reads it; it must hold the object
        // context() returns, not the activity handed to init.
        Field kept = __zenlero_sdk.class.getDeclaredField("mContext");
        kept.setAccessible(true);
        assertSame(context(), kept.get(__zenlero_sdk.getInstance()));
    }

    @Test
    public void theAdvertisingIdFromPlayServicesIsStored() throws Exception {
        ZenleroSDK.onResume(context());

        waitFor(() -> __zenlero_sdk.getInstance().getAdverInfo() != null);
        // The stub hands out the same Info for the whole process, so this lookup yields the ID the
        // SDK should have stored.
        assertEquals(AdvertisingIdClient.getAdvertisingIdInfo(context()).getId(),
                __zenlero_sdk.getInstance().getAdverInfo().advertisingId);
    }
}
