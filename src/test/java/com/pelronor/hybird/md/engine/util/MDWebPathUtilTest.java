package com.pelronor.hybird.md.engine.util;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class MDWebPathUtilTest {

    private static final String WIDGET = "file:///android_asset/widget/";

    @Test
    public void pageUrlsResolveAgainstTheWidgetOrTheOpeningPage() {
        String page = WIDGET + "html/main.html";
        assertEquals(WIDGET + "index.html", MDWebPathUtil.getUrlNativePath("index.html", null));
        assertEquals(WIDGET + "html/a.html", MDWebPathUtil.getUrlNativePath("wgt://html/a.html", page));
        // From html/main.html, next.html and ./next.html both stay in html/, while ../img/x.png
        // climbs to the widget root and gives img/x.png.
        assertEquals(WIDGET + "html/next.html", MDWebPathUtil.getUrlNativePath("next.html", page));
        assertEquals(WIDGET + "html/next.html", MDWebPathUtil.getUrlNativePath("./next.html", page));
        assertEquals(WIDGET + "img/x.png", MDWebPathUtil.getUrlNativePath("../img/x.png", page));
        // An absolute https URL is returned unchanged even when a page is given.
        assertEquals("https://example.org/p", MDWebPathUtil.getUrlNativePath("https://example.org/p", page));
        assertNull(MDWebPathUtil.getUrlNativePath("", page));
    }

    @Test
    public void schemePathsLoseTheirPrefix() {
        assertEquals("photo/a.jpg", MDWebPathUtil.getFsPath("fs://photo/a.jpg"));
        assertNull(MDWebPathUtil.getFsPath("cache://a.jpg"));
        assertEquals("a.jpg", MDWebPathUtil.getCachePath("cache://a.jpg"));
        assertEquals("img/a.png", MDWebPathUtil.getWgtPath("wgt://img/a.png"));
        assertEquals("img/a.png", MDWebPathUtil.getFileSecuremePath(WIDGET + "img/a.png"));
        // A URL outside the widget gives an empty string rather than null.
        assertEquals("", MDWebPathUtil.getFileSecuremePath("http://example.org/a.png"));
    }
}
