/*
 * Loads the widget configuration JSON and a raw module list, caching each result in static fields
 * so later calls return the same objects. checkVersion sets the MDConstants flags, based on which
 * assets exist, and those flags choose where loadConfigInfo reads config.json from. getModuleInfo
 * parses each module's class, name and method lists. getMdModles then turns every parsed module
 * into a javascript: snippet that defines a window object whose methods forward to md.mdp. Because
 * getMdModles iterates the list that getModuleInfo fills, getModuleInfo must run first.
 */
package com.pelronor.hybird.md.engine.util;

import android.content.Context;
import android.text.TextUtils;

import com.pelronor.hybird.md.engine.context.MDApplication;
import com.pelronor.hybird.md.engine.entity.ConfigInfo;
import com.pelronor.hybird.md.engine.entity.ModuleInfo;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class MDConfigLoad {

    private static ConfigInfo configInfo;
    private static ArrayList<ModuleInfo> mdModleInfos;
    private static ArrayList<String> mdModleJs;

    public MDConfigLoad() {
    }

    /**
     * ISAPPLOADER takes precedence over PATH_MODULE, and the release widget directory is the
     * fallback. A failed open or parse returns a fresh ConfigInfo without caching it, so the next
     * call tries again.
     */
    public static ConfigInfo loadConfigInfo(Context context) {
        if (configInfo != null) {
            return configInfo;
        } else {
            InputStream inputStream;
            try {
                if (MDConstants.ISAPPLOADER) {
                    File file = new File(MDFileUtil.getAppLoaderWidgetPath(context), "config.json");
                    inputStream = new FileInputStream(file);
                } else if (MDConstants.PATH_MODULE) {
                    inputStream = context.getAssets().open("widget/config.json");
                } else {
                    File file = new File(MDFileUtil.getRealseWidgetPath(context), "config.json");
                    inputStream = new FileInputStream(file);
                }

                String json = decodeInputStream(inputStream);
                configInfo = MDGsonUtil.getInstance().fromJson(json, ConfigInfo.class);
                return configInfo;
            } catch (Exception e) {
                e.printStackTrace();
                return new ConfigInfo();
            }
        }
    }

    /**
     * Reads the stream to its end in chunks, closes both streams, decodes the bytes as UTF-8 and
     * removes every CRLF pair, while lone LF characters stay.
     */
    private static String decodeInputStream(InputStream inputStream) throws IOException {
        byte[] buffer = new byte[4196];
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();

        int read;
        while ((read = inputStream.read(buffer)) > 0) {
            outputStream.write(buffer, 0, read);
        }

        outputStream.close();
        inputStream.close();
        // For example, the bytes of {CRLF"a":1CRLF} come back as {"a":1}.
        return (new String(outputStream.toByteArray(), "utf-8")).replaceAll("\r\n", "");
    }

    public static ArrayList<ModuleInfo> getModuleInfo(Context context) {
        if (mdModleInfos != null) {
            return mdModleInfos;
        } else {
            // The list is cached before parsing starts. If parsing throws partway through, the
            // modules added so far stay cached, and later calls return that partial list.
            mdModleInfos = new ArrayList<ModuleInfo>();

            try {
                // The raw resource text is parsed as a JSON array of module objects.
                String json = decodeInputStream(context.getResources().openRawResource(MDResourcesUtil.getResRawID("module")));
                if (!TextUtils.isEmpty(json)) {
                    JSONArray jsonarray = new JSONArray(json);
                    int size = jsonarray.length();

                    for (int i = 0; i < size; ++i) {
                        JSONObject jsobject = jsonarray.getJSONObject(i);
                        ModuleInfo module = new ModuleInfo();
                        // The "class", "name" and "methods" keys are required. A missing one
                        // throws JSONException, which stops parsing of that module and all later
                        // ones.
                        module.className = jsobject.getString("class");
                        module.name = jsobject.getString("name");
                        JSONArray mthods = jsobject.getJSONArray("methods");
                        int length = mthods.length();
                        ArrayList<String> list = new ArrayList<String>();
                        for (int j = 0; j < length; ++j) {
                            list.add(mthods.getString(j));
                        }
                        module.methods = list;
                        // Optional keys that are absent leave ModuleInfo's own defaults in place.
                        if (jsobject.has("global")) {
                            module.global = jsobject.getBoolean("global");
                        }

                        if (jsobject.has("launchClassMethod")) {
                            module.launchClassMethod = jsobject.getString("launchClassMethod");
                        }

                        if (jsobject.has("syncMethods")) {
                            JSONArray syncMethods = jsobject.getJSONArray("syncMethods");
                            length = syncMethods.length();
                            ArrayList<String> syncMethodList = new ArrayList<String>();
                            for (int j = 0; j < length; j++) {
                                syncMethodList.add(syncMethods.getString(j));
                            }
                            module.syncMethods = syncMethodList;
                        }

                        mdModleInfos.add(module);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            return mdModleInfos;
        }
    }

    /**
     * If getModuleInfo has not run, mdModleInfos is null and the loop throws NullPointerException
     * after mdModleJs has already been cached as an empty list.
     */
    public static ArrayList<String> getMdModles() {
        if (mdModleJs != null) {
            return mdModleJs;
        } else {
            mdModleJs = new ArrayList<String>();

            for (ModuleInfo info : mdModleInfos) {
                mdModleJs.add(parseModle(info));
            }

            return mdModleJs;
        }
    }

    /**
     * Names are inserted as-is into the script text. For example, name net with methods [get]
     * yields javascript:(function(window){var m = {};m.get=function(){return
     * md.mdp('net','get',arguments)};window.net= m;})(window).
     */
    private static String parseModle(ModuleInfo info) {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("javascript:(function(window){");
        stringBuilder.append("var m = {};");
        for (String method : info.methods) {
            stringBuilder.append("m.").append(method).append("=function(){return md.mdp(");
            stringBuilder.append("\'").append(info.name).append("','").append(method).append("\',arguments)};");
        }
        stringBuilder.append("window.").append(info.name).append("= m;})(window)");
        return stringBuilder.toString();
    }

    /**
     * When widget.zip exists in assets, no flag is changed. Otherwise, an unpacked
     * widget/config.json asset selects PATH_MODULE, and its absence selects the loader path;
     * PATH_REALSE is cleared in both cases. loadConfigInfo caches its first result, so these flags
     * only affect reads made before anything is cached.
     */
    public static void checkVersion() {
        if (!exitWidgetZip()) {
            if (exitWidgetConfig()) {
                MDConstants.PATH_MODULE = true;
            } else {
                MDConstants.PATH_LOADER = true;
                MDConstants.ISAPPLOADER = true;
            }
            MDConstants.PATH_REALSE = false;
        }
    }

    /**
     * Opening the asset succeeds only if it is present. The stream is closed at once, and only
     * whether it opened is reported.
     */
    private static boolean exitWidgetZip() {
        boolean flag = false;
        InputStream inputStream = null;
        try {
            inputStream = MDApplication.getContext().getAssets().open("widget.zip");
        } catch (IOException e) {
            inputStream = null;
        } finally {
            try {
                if (inputStream != null) {
                    flag = true;
                    inputStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return flag;
    }


    /**
     * Uses the same probe as exitWidgetZip, applied to the unpacked config asset.
     */
    private static boolean exitWidgetConfig() {
        boolean flag = false;
        InputStream inputStream = null;
        try {
            inputStream = MDApplication.getContext().getAssets().open("widget/config.json");
        } catch (IOException e) {
            inputStream = null;
        } finally {
            try {
                if (inputStream != null) {
                    flag = true;
                    inputStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return flag;
    }
}
