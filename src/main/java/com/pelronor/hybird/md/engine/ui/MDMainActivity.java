/*
 * Launch activity. When the release path is in use, it unpacks the bundled widget.zip before
 * calling super.onCreate. On a fresh start it opens the root window at the defaultSrc from the
 * config. It also applies orientations passed through OrientationSubmitter and forwards permission
 * results to PermissionUtils.
 */
package com.pelronor.hybird.md.engine.ui;

import android.os.Bundle;

import com.pelronor.OrientationSubmitter;
import com.pelronor.hybird.md.engine.entity.WindowParam;
import com.pelronor.hybird.md.engine.util.MDConfigLoad;
import com.pelronor.hybird.md.engine.util.MDConstants;
import com.pelronor.hybird.md.engine.util.MDFileUtil;
import com.pelronor.hybird.md.engine.util.PermissionUtils;
import com.pelronor.hybird.md.engine.window.MDSwipeBackActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * 启动页：准备插件，打开根窗口 root
 */
public class MDMainActivity extends MDSwipeBackActivity implements OrientationSubmitter {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Unpacking happens before super.onCreate, so it is finished before any setup that the
        // base class does in onCreate.
        if (MDConstants.PATH_REALSE) {
            unzipWidget();
        }
        super.onCreate(savedInstanceState);
        // Only on a fresh start; when the activity is recreated with saved state, root is not
        // opened again.
        if (savedInstanceState == null) {
            WindowParam root = new WindowParam();
            root.name = "root";
            // The root URL comes from defaultSrc in the config loaded with the application
            // context.
            root.url = MDConfigLoad.loadConfigInfo(getApplicationContext()).defaultSrc;
            startWindow(root);
        }
    }

    @Override
    public int setContainerViewId() {
        return MDConstants.CONTAINERVIEWID;
    }

    @Override
    public void submit(Integer orientation) {
        // The Integer is unboxed into setRequestedOrientation.
        setRequestedOrientation(orientation);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // After the default handling, results also go to PermissionUtils so requests made through
        // it receive their answer.
        PermissionUtils.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * 把 assets 中的 widget.zip 解压到应用的 widget 目录
     */
    private void unzipWidget() {
        File widgetDir = MDFileUtil.getRealseWidgetPath(this);
        // config.json counts as the sign that unpacking is done; once it exists, later launches
        // skip the whole archive.
        if (new File(widgetDir, "config.json").exists()) {
            return;
        }
        // Each entry is copied in chunks of up to 4096 bytes.
        byte[] buffer = new byte[4096];
        try (ZipInputStream zip = new ZipInputStream(getAssets().open("widget.zip"))) {
            ZipEntry entry;
            while ((entry = zip.getNextEntry()) != null) {
                // Entry names are taken as paths relative to the widget directory.
                File file = new File(widgetDir, entry.getName());
                if (entry.isDirectory()) {
                    file.mkdirs();
                    continue;
                }
                // Parent folders are created here because an archive may hold file entries without
                // separate directory entries.
                file.getParentFile().mkdirs();
                try (OutputStream out = new FileOutputStream(file)) {
                    int read;
                    // read returns -1 at the end of the current entry, so only that entry's bytes
                    // are copied into this file.
                    while ((read = zip.read(buffer)) > 0) {
                        out.write(buffer, 0, read);
                    }
                }
            }
        } catch (IOException e) {
            // An I/O failure is only logged; onCreate goes on with whatever was unpacked up to
            // that point.
            e.printStackTrace();
        }
    }
}
