/*
 * Checks three behaviours of zenlero_file under Robolectric. An uncaught exception from its code
 * on another thread is posted to the ad server's error endpoint and then passed on to the earlier
 * default handler. Its stored UUID stays the same across ad checks and appears in every VAST
 * request. Building it removes a 61-day-old .mp4 but keeps a 61-day-old .png and a 59-day-old
 * .mp4. setUp resets SDK statics and the media folder before fetching the server with a cleared
 * request log.
 */
package com.zenlero.sdk.core;

import static com.zenlero.sdk.core.SdkTestSupport.context;
import static com.zenlero.sdk.core.SdkTestSupport.init;
import static com.zenlero.sdk.core.SdkTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.zenlero.sdk.ZenleroSDK;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.URLDecoder;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import adserver.AdServer;

@RunWith(RobolectricTestRunner.class)
public class SdkFilesTest {
    private AdServer server;

    @Before
    public void setUp() throws Exception {
        SdkTestSupport.reset();
        server = SdkTestSupport.server();
    }

    @Test
    public void aCrashInSdkCodeIsReportedAndHandedOn() throws Exception {
        // An array because the lambda can only capture effectively final locals.
        final Throwable[] handedOn = new Throwable[1];
        // Installed before init so the handler the SDK registers during init has this one to hand
        // on to; reset restores the original default.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> handedOn[0] = e);
        init("zenlero", "no_ads");

        // Thrown outside SDK code; only one report is expected later, so this one must reach the
        // handler without being posted.
        crash(Collections.emptyIterator()::next); // outside the SDK
        assertNotNull(handedOn[0]);
        zenlero_file files = new zenlero_file(context());
        crash(() -> {
            try {
                files.readFreqFile("d", "1", "i", "", ""); // no dates: NullPointerException
            } catch (IOException e) {
                // Runnable cannot throw the checked IOException, so it is wrapped; the
                // NullPointerException escapes unwrapped.
                throw new UncheckedIOException(e);
            }
        });

        // The report is sent asynchronously, so waitFor runs the main looper for up to 10 s until
        // it arrives.
        waitFor(() -> !server.requests("/error/app_client_log.html").isEmpty());
        List<AdServer.Request> reports = server.requests("/error/app_client_log.html");
        assertEquals(1, reports.size());
        assertEquals("POST", reports.get(0).method);
        // The body is "q=" followed by the URL-encoded stack trace, so the prefix is cut before
        // decoding.
        String trace = URLDecoder.decode(reports.get(0).body.substring("q=".length()), "UTF-8");
        assertTrue(trace, trace.startsWith("java.lang.NullPointerException"));
        assertTrue(trace, trace.contains("at com.zenlero.sdk.core.zenlero_file.readFreqFile("));
        assertTrue(handedOn[0] instanceof NullPointerException);
    }

    /**
     * A fresh thread sends the exception to the default handler instead of failing the test; join
     * returns only after the dying thread has run that handler.
     */
    private static void crash(Runnable code) throws InterruptedException {
        Thread thread = new Thread(code);
        thread.start();
        thread.join();
    }

    @Test
    public void theUuidIsWrittenOnceAndSentUnchanged() throws Exception {
        init("zenlero", "no_ads");
        ZenleroSDK.reloadAdStatus(context());
        waitFor(() -> server.requests("xml=vast").size() == 1);
        // Read after the first request, when the value has already been written.
        String uuid = new zenlero_file(context()).readUUID();
        ZenleroSDK.reloadAdStatus(context());
        waitFor(() -> server.requests("xml=vast").size() == 2);

        // 36 hex digits and hyphens, the length of a canonical UUID string.
        assertTrue(uuid.matches("[0-9a-f-]{36}"));
        for (AdServer.Request request : server.requests("xml=vast"))
            assertTrue(request.uri, request.uri.contains("/no_ads$" + uuid + "?"));
        // A new instance reads the same value, so the UUID is persisted, not held per instance.
        assertEquals(uuid, new zenlero_file(context()).readUUID());
    }

    @Test
    public void creativesOlderThanSixtyDaysAreRemoved() throws Exception {
        File media = SdkTestSupport.mediaFolder();
        media.mkdirs();
        long sixtyOneDaysAgo = System.currentTimeMillis() - TimeUnit.DAYS.toMillis(61);
        File old = create(new File(media, "old.mp4"), sixtyOneDaysAgo);
        File oldImage = create(new File(media, "old.png"), sixtyOneDaysAgo);
        File recent = create(new File(media, "recent.mp4"), System.currentTimeMillis() - TimeUnit.DAYS.toMillis(59));

        // Only the constructor runs, with no init, so it alone must do the cleanup.
        new zenlero_file(context());

        assertFalse(old.exists());
        assertTrue(oldImage.exists());
        assertTrue(recent.exists());
    }

    /**
     * Backdating happens after createNewFile; an existing file is left as it is but still
     * backdated.
     */
    static File create(File file, long lastModified) throws Exception {
        file.getParentFile().mkdirs();
        file.createNewFile();
        file.setLastModified(lastModified);
        return file;
    }
}
