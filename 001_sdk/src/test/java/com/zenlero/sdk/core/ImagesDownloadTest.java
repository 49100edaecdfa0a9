/*
 * Exercises ImagesDownload, which fetches button images into zenlero_file's button folder. One
 * test checks that a file already there is neither fetched nor overwritten while a missing one is
 * copied in full. The other checks that an unknown host, a cut-off download and a response without
 * Content-Length do not stop the later URLs of the same task.
 */
package com.zenlero.sdk.core;

import static com.zenlero.sdk.core.SdkTestSupport.context;
import static com.zenlero.sdk.core.SdkTestSupport.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.AsyncTask;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;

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
        // click.png is seeded with the four bytes "kept", so a length of 4 afterwards, together
        // with no server request for it, shows the file was left alone.
        File buttons = new File(zenlero_file.getButtonPath(context()));
        buttons.mkdirs();
        try (FileOutputStream kept = new FileOutputStream(new File(buttons, "click.png"))) {
            kept.write("kept".getBytes());
        }
        String[] urls = {"https://cdn.adnetwork.example/button/click.png", "https://cdn.adnetwork.example/button/0_skip.png"};

        new ImagesDownload(context(), urls).execute(urls);

        final File skip = new File(buttons, "0_skip.png");
        // Waits until the file is exactly as long as its stub under stubs.dir, which means the
        // whole image was written.
        waitFor(() -> skip.length() == new File(System.getProperty("stubs.dir"), "button/0_skip.png").length());
        assertEquals(4, new File(buttons, "click.png").length());
        assertTrue(server.requests("/button/click.png").isEmpty());
    }

    @Test
    public void aFailedOrUnsizedImageDoesNotStopTheRest() throws Exception {
        byte[] image = Files.readAllBytes(new File(System.getProperty("stubs.dir"), "button/1_skip.png").toPath());
        // Port 0 lets the system choose a free port; binding to loopback keeps the server local to
        // the test.
        try (ServerSocket socket = new ServerSocket(0, 50, InetAddress.getLoopbackAddress())) {
            // Answers without a length, as a streamed answer does. The second fetch of "short" (the
            // download itself) breaks off after part of the data.
            int[] shortFetches = {0};
            Thread cdn = new Thread(() -> {
                while (true) {
                    try (Socket client = socket.accept()) {
                        byte[] request = new byte[4096];
                        // A single read is taken to hold the request line, whose path tells
                        // "short" requests apart. The counter is a one-element array because the
                        // lambda can only capture effectively final locals.
                        boolean cut = new String(request, 0, client.getInputStream().read(request)).contains("short") && ++shortFetches[0] == 2;
                        client.getOutputStream().write(("HTTP/1.1 200 OK\r\nConnection: close\r\n"
                                + (cut ? "Content-Length: " + (image.length + 100) + "\r\n" : "") + "\r\n").getBytes());
                        client.getOutputStream().write(image);
                        if (cut) {
                            Thread.sleep(200);
                            // SO_LINGER with a zero timeout makes close send a reset instead of a
                            // normal end, so the client sees the body break off; the 200 ms sleep
                            // lets the written part arrive first.
                            client.setSoLinger(true, 0);
                        }
                    } catch (Exception e) {
                        // Any failure ends the loop, including accept failing once the
                        // try-with-resources closes the server socket after the task has finished.
                        return;
                    }
                }
            });
            // As a daemon thread it cannot keep the JVM alive if the accept loop is still waiting.
            cdn.setDaemon(true);
            cdn.start();
            String local = "http://localhost:" + socket.getLocalPort() + "/button/";
            // The order matters: the unknown host fails first, then the cut and unsized responses
            // follow, and the normal CDN file at the end must still arrive to show that the task
            // went on.
            String[] urls = {"https://cdn.unknown.example/button/gone.png", local + "short.png", local + "1_skip.png",
                    "https://cdn.adnetwork.example/button/0_skip.png"};

            ImagesDownload task = new ImagesDownload(context(), urls);
            task.execute(urls);
            waitFor(() -> task.getStatus() == AsyncTask.Status.FINISHED);
        }
        File buttons = new File(zenlero_file.getButtonPath(context()));
        // A cut-off download leaves no partial file behind.
        assertFalse(new File(buttons, "short.png").exists());
        // A response without Content-Length is still saved byte for byte.
        assertArrayEquals(image, Files.readAllBytes(new File(buttons, "1_skip.png").toPath()));
        assertTrue(new File(buttons, "0_skip.png").exists());
    }
}
