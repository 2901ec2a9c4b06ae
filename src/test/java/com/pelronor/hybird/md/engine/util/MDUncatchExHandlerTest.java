/*
 * Installs the app's uncaught-exception handler on top of a recording default handler, then lets a
 * worker thread die from an IllegalStateException. The test checks that the exception was passed
 * on to the earlier handler. It also checks that exactly one new report appeared in the exception
 * folder, starting with the version line and containing the message and stack trace. The original
 * default handler is put back after the worker ends.
 */
package com.pelronor.hybird.md.engine.util;

import android.os.Environment;

import com.pelronor.hybird.md.engine.context.MDApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class MDUncatchExHandlerTest {

    @Test
    public void uncaughtExceptionLeavesItsCrashReportAndGoesOnToThePlatformHandler() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File dir = MDFileUtil.getExceptionFile(MDApplication.getContext());
        // Earlier runs may have left reports, so only one more file than this count is expected.
        // list() returns null for a missing folder, so this relies on getExceptionFile creating
        // it.
        int before = dir.list().length;
        // the platform's handler, which ends the process, as the app finds it when it starts
        final List<Throwable> handedOn = new ArrayList<>();
        Thread.UncaughtExceptionHandler platform = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> handedOn.add(e));
        // init runs after the recorder is set, so the handler it finds and hands on to is the
        // recorder.
        MDUncatchExHandler.getAppExceptionHandler().init(MDApplication.getContext());
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                throw new IllegalStateException("boom in worker");
            }
        });
        thread.start();
        // The uncaught handler runs on the dying thread before it terminates, so join also waits
        // for the report to be written and passed on.
        thread.join();
        Thread.setDefaultUncaughtExceptionHandler(platform);
        assertEquals("boom in worker", handedOn.get(0).getMessage());

        File[] reports = dir.listFiles();
        assertEquals(before + 1, reports.length);
        String report = null;
        // The report is picked out by its message, because the folder may hold other files.
        for (File file : reports) {
            String text = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
            if (text.contains("boom in worker")) {
                report = text;
            }
        }
        // The report begins with the version name and code. Its stack trace names this class
        // because the Runnable is an anonymous inner class of it.
        assertTrue(report.startsWith("Version: 1.2.8(10208)\n"));
        assertTrue(report.contains("Exception: boom in worker\n"));
        assertTrue(report.contains("MDUncatchExHandlerTest"));
    }
}
