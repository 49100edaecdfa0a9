/*
 * Checks that init with the "many_ads" placement stops after a few creatives: it waits until
 * ad04.mp4 has data, then expects the media folder to hold exactly three entries and no ad05.mp4.
 */
package com.zenlero.sdk.core;

import static com.zenlero.sdk.core.SdkTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class CreativeLimitTest {

    @Before
    public void setUp() throws Exception {
        SdkTestSupport.reset();
        SdkTestSupport.server();
    }

    @Test
    public void initDownloadsAtMostThreeCreatives() throws Exception {
        SdkTestSupport.init("zenlero", "many_ads");

        final File media = SdkTestSupport.mediaFolder();
        waitFor(() -> new File(media, "ad04.mp4").length() > 0);
        // The extra half second gives any further download time to start, so a missing ad05.mp4 is
        // not just a matter of timing.
        SdkTestSupport.idle(500);
        assertEquals(3, media.list().length);
        assertFalse(new File(media, "ad05.mp4").exists());
    }
}
