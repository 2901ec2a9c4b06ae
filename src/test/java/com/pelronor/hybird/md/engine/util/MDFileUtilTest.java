/*
 * Checks that deleteImages empties only the picture folder. A file placed there is deleted, while
 * a file at the root of the app's sdcard folder survives. External storage is marked mounted so
 * that both folders resolve.
 */
package com.pelronor.hybird.md.engine.util;

import android.os.Environment;

import com.pelronor.hybird.md.engine.context.MDApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class MDFileUtilTest {

    @Test
    public void clearingCachedImagesKeepsTheAppsOtherFiles() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File saved = new File(MDFileUtil.getAppSdcardPath(), "save.json");
        // createNewFile throws if the folder is missing and returns false if the file already
        // exists, so this line also shows that the path getter made its folder.
        assertTrue(saved.createNewFile());
        File image = new File(MDFileUtil.getPicBaseFile(MDApplication.getContext()), "a.png");
        assertTrue(image.createNewFile());

        // Deletion has to stay inside getPicBaseFile, because save.json sits in the app folder
        // above it.
        MDFileUtil.deleteImages(MDApplication.getContext());
        assertFalse(image.exists());
        assertTrue(saved.exists());
    }
}
