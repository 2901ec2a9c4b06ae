package com.pelronor.hybird.md.engine.ui;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;

import com.pelronor.hybird.md.engine.util.MDConstants;
import com.pelronor.hybird.md.engine.webview.MDWebview;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MDMainActivityTest {

    private ActivityController<MDMainActivity> controller;
    private MDMainActivity activity;

    @Before
    public void launch() {
        controller = Robolectric.buildActivity(MDMainActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        activity = controller.get();
    }

    private MDWebview page(String windowName) {
        return activity.findWindow(windowName).getMainWebview();
    }

    @Test
    public void launchOpensRootWindowOnStartPageWithConfigSettings() {
        assertTrue(MDConstants.PATH_MODULE);
        assertEquals("root", activity.getMdFragmentManager().getTopWindowName());
        MDWebview root = page("root");
        assertEquals("file:///android_asset/widget/index.html", shadowOf(root).getLastLoadedUrl());
        assertEquals(Color.parseColor("#f2f2f2"), ((ColorDrawable) root.getMdBrowser().getBackground()).getColor());
    }
}
