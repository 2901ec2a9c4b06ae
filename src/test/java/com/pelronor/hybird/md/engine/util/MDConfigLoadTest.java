/*
 * Checks where the config loader reads the widget configuration. By default it reads from assets;
 * when ISAPPLOADER is set, it reads config.json from the loader widget folder on external storage.
 * MDConfigLoad keeps the parsed result in a static configInfo field, so each load is preceded by
 * clearing that field through reflection. restore resets ISAPPLOADER and clears the cache after
 * every test, so no config state carries over to other tests in the same run.
 */
package com.pelronor.hybird.md.engine.util;

import android.content.Context;
import android.os.Environment;

import com.pelronor.hybird.md.engine.context.MDApplication;
import com.pelronor.hybird.md.engine.entity.ConfigInfo;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class MDConfigLoadTest {

    private static void forgetConfig() throws Exception {
        // Nulls the private static cache. Without this, loadConfigInfo would keep returning
        // whichever config was parsed first.
        Field field = MDConfigLoad.class.getDeclaredField("configInfo");
        field.setAccessible(true);
        field.set(null, null);
    }

    @After
    public void restore() throws Exception {
        MDConstants.ISAPPLOADER = false;
        forgetConfig();
    }

    @Test
    public void widgetInAssetsIsReadFromAssets() throws Exception {
        // The asset-based expectations below hold only with module path on, release path off and
        // the loader flag off.
        assertTrue(MDConstants.PATH_MODULE);
        assertFalse(MDConstants.PATH_REALSE);
        assertFalse(MDConstants.ISAPPLOADER);
        forgetConfig();
        ConfigInfo config = MDConfigLoad.loadConfigInfo(MDApplication.getContext());
        assertEquals("index.html", config.defaultSrc);
        assertEquals("#f2f2f2", config.appSetting.windowBackground);
        assertTrue(config.appSetting.statusBarAppearance);
        assertEquals("zyrs", config.appInfo.id);
        assertTrue(config.thirdPartySDKConfig.isJsonObject());
    }

    @Test
    public void loaderReadsConfigFromTheLoaderWidgetFolder() throws Exception {
        // Marks storage as mounted so the loader widget path resolves to a folder that the test
        // can write into.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Context context = MDApplication.getContext();
        File config = new File(MDFileUtil.getAppLoaderWidgetPath(context), "config.json");
        try (FileOutputStream out = new FileOutputStream(config)) {
            // The file uses a CRLF line break and leaves out every section except appSetting, so
            // the parser has to accept both.
            out.write("{\"defaultSrc\":\"loader.html\",\r\n\"appSetting\":{\"windowBackground\":\"#000000\"}}".getBytes("utf-8"));
        }
        MDConstants.ISAPPLOADER = true;
        forgetConfig();
        assertEquals("loader.html", MDConfigLoad.loadConfigInfo(context).defaultSrc);

        config.delete();
        forgetConfig();
        // With no config file, loading still returns a ConfigInfo whose fields are null rather
        // than throwing or returning null.
        ConfigInfo missing = MDConfigLoad.loadConfigInfo(context);
        assertNull(missing.defaultSrc);
        assertNull(missing.appSetting);
    }
}
