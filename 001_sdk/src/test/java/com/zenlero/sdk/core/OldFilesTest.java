package com.zenlero.sdk.core;

import static com.zenlero.sdk.core.SdkTestSupport.context;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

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
        SdkFilesTest.create(new File(oldFolder, "media/ad01.mp4"), System.currentTimeMillis());

        zenlero_file files = new zenlero_file(context());
        assertFalse(oldFolder.exists());

        files.writeFreqFile("d", "1001", "i", "3");
        String yesterday = new SimpleDateFormat("yyyyMMdd").format(new Date(System.currentTimeMillis() - TimeUnit.DAYS.toMillis(1)));
        File past = new File(zenlero_file.getFreqPath(context()), "d_1001_" + yesterday + "_i.txt");
        try (FileOutputStream out = new FileOutputStream(past)) {
            out.write("2".getBytes());
        }
        zenlero_file.frequencyCheckDate = 0;

        assertEquals("3", files.readFreqFile1("d", "1001", "i", 2));
        assertFalse(past.exists());
        assertEquals(1, new File(zenlero_file.getFreqPath(context())).list().length);
    }
}
