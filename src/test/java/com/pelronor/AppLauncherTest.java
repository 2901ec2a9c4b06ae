/*
 * Robolectric tests of AppLauncher against a started MDMainActivity. They cover opening another
 * app by URI or by package, installing an APK through the file provider, checking installed
 * packages and relaunching this app. Each test reads the intents that the activity started from
 * its shadow, so an assertion sees only launches made earlier in that test.
 */
package com.pelronor;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;

import com.pelronor.hybird.md.engine.ui.MDMainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AppLauncherTest {

    private Activity activity;
    private ShadowActivity shadowActivity;

    @Before
    public void launch() {
        // setup runs create, start and resume, so each test starts from a fresh resumed activity.
        activity = Robolectric.buildActivity(MDMainActivity.class).setup().get();
        shadowActivity = shadowOf(activity);
    }

    @Test
    public void openAppWithUriStartsTheUriWithAppParamAsQuery() {
        AppLauncher.openAppWithUri("{\"androidPkg\":\"com.other.app\",\"uri\":\"other://open\",\"mimeType\":\"text/plain\","
                + "\"appParam\":{\"id\":\"7\"}}", "root", "cb", activity);
        Intent intent = shadowActivity.getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("other://open?id=7", intent.getDataString());
        assertEquals("text/plain", intent.getType());
        assertEquals("cb", AppLauncher.getSourceKey());
        assertEquals("root", AppLauncher.getSourceName());
    }

    @Test
    public void openAppWithoutUriHandsAppParamAsExtra() {
        // Without a uri, appParam travels as a string extra holding its JSON text.
        AppLauncher.openAppWithUri("{\"androidPkg\":\"com.other.app\",\"appParam\":{\"id\":\"7\"}}", "root", "cb", activity);
        assertEquals("{\"id\":\"7\"}", shadowActivity.getNextStartedActivity().getStringExtra("appParam"));

        // With neither uri nor appParam, no activity is expected to start.
        AppLauncher.openAppWithUri("{\"androidPkg\":\"com.other.app\"}", "root", "cb", activity);
        assertEquals(null, shadowActivity.getNextStartedActivity());
    }

    @Test
    public void installApkSharesTheFileThroughTheFileProvider() {
        // The file is never written; installApk only gets its path.
        File apk = new File(activity.getFilesDir(), "update.apk");
        AppLauncher.installApk(apk.getPath(), activity);
        Intent intent = shadowActivity.getNextStartedActivity();
        // A file under getFilesDir maps to the provider's files path under the authority
        // com.pelronor.zyrs.fileProvider.
        assertEquals("content://com.pelronor.zyrs.fileProvider/files/update.apk", intent.getDataString());
        assertEquals("application/vnd.android.package-archive", intent.getType());
        // The read grant lets the installer open the content URI.
        assertTrue((intent.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }

    @Test
    public void packageChecksAndOwnLaunch() {
        PackageInfo other = new PackageInfo();
        other.packageName = "com.other.app";
        // Registers the package with the shadow package manager, so isPackageInstalled can find
        // it.
        shadowOf(activity.getPackageManager()).installPackage(other);
        assertTrue(AppLauncher.isPackageInstalled("com.other.app", activity));
        assertFalse(AppLauncher.isPackageInstalled("com.missing.app", activity));

        AppLauncher.launchOwnApp(activity);
        // launchOwnApp is expected to start this app's MDMainActivity.
        assertEquals(MDMainActivity.class.getName(), shadowActivity.getNextStartedActivity().getComponent().getClassName());
    }
}
