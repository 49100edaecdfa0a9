/*
 * Checks the cleanup done by zenlero_file. Its constructor deletes an old "zenlero" folder in
 * external storage, and reading frequency counts deletes that ad's per-day count files from before
 * the counted period. Count files are named prefix_adId_yyyyMMdd_type.txt and hold a number.
 * frequencyCheckDate is set to 0 before each read that is expected to purge.
 */
package com.zenlero.sdk.core;

import static com.zenlero.sdk.core.SdkTestSupport.context;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class OldFilesTest {

    @Before
    public void setUp() {
        SdkTestSupport.reset();
    }

    @Test
    public void theOldExternalFolderAndPastFrequencyFilesAreRemoved() throws Exception {
        File oldFolder = new File(Environment.getExternalStorageDirectory(), "zenlero");
        // One file inside is enough to show that the whole folder, and not just an empty one, is
        // removed.
        SdkFilesTest.create(new File(oldFolder, "media/ad01.mp4"), System.currentTimeMillis());

        zenlero_file files = new zenlero_file(context());
        assertFalse(oldFolder.exists());

        // Before any frequency file is written there is no folder to purge.
        SdkTestSupport.delete(new File(zenlero_file.getFreqPath(context())));
        zenlero_file.frequencyCheckDate = 0;
        // With no frequency folder at all the count reads as "0".
        assertEquals("0", files.readFreqFile1("d", "1001", "i", 2));

        // Writes today's file for ad 1001 with a count of 3.
        files.writeFreqFile("d", "1001", "i", "3");
        File yesterday = freqFile("d_1001_", 1, "2");
        File older = freqFile("d_1001_", 2, "4");
        File otherAd = freqFile("d_1002_", 2, "1");
        zenlero_file.frequencyCheckDate = 0;

        // A two-day period counts yesterday; only this ad's days before the period go.
        assertEquals("5", files.readFreqFile1("d", "1001", "i", 2));
        assertTrue(yesterday.exists());
        assertFalse(older.exists());
        assertTrue(otherAd.exists());
    }

    @Test
    public void anEndedAdRemovesOnlyItsOwnPastFrequencyFiles() throws Exception {
        zenlero_file files = new zenlero_file(context());
        SdkTestSupport.delete(new File(zenlero_file.getFreqPath(context())));
        zenlero_file.frequencyCheckDate = 0;
        // The start and end dates are both past, so this ad's period has ended; with no folder yet
        // the count is "0".
        assertEquals("0", files.readFreqFile("d", "1001", "i", "20200101", "20200131"));

        File ended = freqFile("d_1001_", 1, "2");
        File running = freqFile("d_1002_", 1, "1");
        zenlero_file.frequencyCheckDate = 0;
        // Since the period is over, ad 1001's file from yesterday goes, and ad 1002's file from
        // the same day stays.
        files.readFreqFile("d", "1001", "i", "20200101", "20200131");
        assertFalse(ended.exists());
        assertTrue(running.exists());
    }

    private static File freqFile(String prefix, int daysAgo, String count) throws Exception {
        // The day is formatted as yyyyMMdd for now minus daysAgo days, in the default time zone.
        String day = new SimpleDateFormat("yyyyMMdd").format(new Date(System.currentTimeMillis() - TimeUnit.DAYS.toMillis(daysAgo)));
        File file = new File(zenlero_file.getFreqPath(context()), prefix + day + "_i.txt");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(count.getBytes());
        }
        return file;
    }
}
