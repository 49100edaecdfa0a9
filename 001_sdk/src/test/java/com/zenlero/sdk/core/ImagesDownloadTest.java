package com.zenlero.sdk.core;

import static com.zenlero.sdk.core.SdkTestSupport.context;
import static com.zenlero.sdk.core.SdkTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;

import adserver.AdServer;

@RunWith(RobolectricTestRunner.class)
public class ImagesDownloadTest {
    private AdServer server;

    @Before
    public void setUp() throws Exception {
        SdkTestSupport.reset();
        server = SdkTestSupport.server();
    }

    @Test
    public void downloadsEachImageAndLeavesOnesAlreadyThere() throws Exception {
        File buttons = new File(zenlero_file.getButtonPath(context()));
        buttons.mkdirs();
        try (FileOutputStream kept = new FileOutputStream(new File(buttons, "click.png"))) {
            kept.write("kept".getBytes());
        }
        String[] urls = {"https://cdn.adnetwork.example/button/click.png", "https://cdn.adnetwork.example/button/0_skip.png"};

        new ImagesDownload(context(), urls).execute(urls);

        final File skip = new File(buttons, "0_skip.png");
        waitFor(() -> skip.length() == new File(System.getProperty("stubs.dir"), "button/0_skip.png").length());
        assertEquals(4, new File(buttons, "click.png").length());
        assertTrue(server.requests("/button/click.png").isEmpty());
    }
}
