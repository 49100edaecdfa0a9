/*
 * Checks that creating a zenlero_file puts a ".nomedia" file in the SDK's media folder, after
 * reset has cleared the state left by earlier tests.
 */
package com.zenlero.sdk.core;

import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class NoMediaTest {

    @Before
    public void setUp() {
        SdkTestSupport.reset();
    }

    @Test
    public void theMediaFolderGetsNoMedia() {
        new zenlero_file(SdkTestSupport.context());

        assertTrue(new File(SdkTestSupport.mediaFolder(), ".nomedia").exists());
    }
}
