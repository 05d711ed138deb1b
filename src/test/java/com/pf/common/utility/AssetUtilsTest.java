package com.pf.common.utility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

@RunWith(RobolectricTestRunner.class)
public class AssetUtilsTest {

    private static final String ASSET = "daily_aims_tutorial/tutorial_1.jpg";

    @Test
    public void loadsABundledImageByItsAssetsUri() {
        assertNotNull(AssetUtils.loadBitmapFromAssets("assets://" + ASSET));
        assertNull(AssetUtils.loadBitmapFromAssets("assets://daily_aims_tutorial/none.jpg"));
    }

    @Test
    public void eachUriFormOpensItsSource() throws Exception {
        try (InputStream a = AssetUtils.openAssetStream("assets://" + ASSET);
             InputStream b = AssetUtils.openAssetStream(AssetUtils.assetsToFileUri("assets://" + ASSET))) {
            assertEquals(a.available(), b.available());
        }
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "x.bin");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[]{1, 2, 3});
        }
        try (InputStream in = AssetUtils.openAssetStream(file.getPath())) {
            assertEquals(3, in.available());
        }
        assertTrue(AssetUtils.isAssetUri("assets://" + ASSET));
        assertFalse(AssetUtils.isAssetUri(file.getPath()));
    }
}
