/*
 * Launches external apps and installs APK files through Android intents, and records the source
 * name and key of the latest launch in static fields that the two getters expose. openAppWithUri
 * reads a JSON description of the target app and turns it into a view intent. The package's launch
 * intent is used when one exists, with a URI whose query string is built from the appParam
 * entries. isPackageInstalled checks a package name against every installed package, and
 * launchOwnApp restarts the host app.
 */
package com.pelronor;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;

import com.pelronor.hybird.md.engine.util.MDGsonUtil;
import com.pelronor.hybird.md.engine.util.MDTextUtil;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class AppLauncher {
    /**
     * Both fields stay null until openAppWithUri first runs; each call overwrites them, even when
     * that call later returns without launching anything.
     */
    static String sourceKey=null;
    static String sourceName=null;
    public static String getSourceName() {
        return sourceName;
    }

    /**
     * Opens the system installer for the APK at apkPath.
     */
    public static void installApk(String apkPath,Context context) {
        Intent install = new Intent(Intent.ACTION_VIEW);
        // From Android N a plain file URI cannot be handed to another app. The file is shared
        // through a content URI from the FileProvider whose authority is the package name plus
        // ".fileProvider", with read permission granted to the installer.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            install.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            Uri apkUri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileProvider", new File(apkPath));
            install.setDataAndType(apkUri, "application/vnd.android.package-archive");
        } else {
            // Older versions accept a file URI directly; NEW_TASK is set so a non-activity context
            // can start the installer.
            install.setDataAndType(Uri.fromFile(new File(apkPath)), "application/vnd.android.package-archive");
            install.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }

        context.startActivity(install);
    }

    /**
     * Expects JSON with optional androidPkg, uri, mimeType and appParam fields; a malformed string
     * is only logged through the JSONException catch.
     */
    public static void openAppWithUri(String appParamStr,String sourceName1,String sourceKey1,Context context) {
        sourceKey = sourceKey1;
        sourceName= sourceName1;
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(appParamStr);
            //需要打开app的包名
            String androidPkg = jsonObject.optString("androidPkg");
            //协议
            String uri = jsonObject.optString("uri");
            //操作类型
            String mimeType = jsonObject.optString("mimeType");
            //参数部分
            JSONObject appParam = jsonObject.optJSONObject("appParam");
            // Collects uri plus a query string built from appParam, and stays empty when uri or
            // appParam is empty.
            StringBuilder sb = new StringBuilder();
            //appParam部分
            if (appParam != null && !MDTextUtil.isEmpty(appParam.toString()) && !MDTextUtil.isEmpty(uri)) {
                HashMap<String, String> resultMap = MDGsonUtil.jsonToMap(appParam.toString());
                Set<String> keySet = resultMap.keySet();
                int i = 0;
                for (String key : keySet) {
                    if (i == 0) {
                        sb.append(uri).append("?");
                    } else {
                        //连接符
                        sb.append("&");
                    }
                    //拼接键值对
                    sb.append(key).append("=").append(Uri.encode(resultMap.get(key)));
                    i++;
                }
            }
            //获取启动意图
            Intent intent = context.getPackageManager().getLaunchIntentForPackage(androidPkg);
            // When the package has no launch intent, an empty intent is used, so only the data URI
            // set below decides which app opens.
            if (intent == null) {
                intent = new Intent();
            }
            // With no uri the JSON is passed as an "appParam" string extra instead; if appParam is
            // also empty the method returns without starting anything.
            if (uri == null) {
                if (appParam != null && !MDTextUtil.isEmpty(appParam.toString())) {
                    //在intent中传递map也就是json部分
                    if (intent != null) {
                        intent.putExtra("appParam", appParam.toString());
                    } else {
                        return;
                    }
                } else {
                    return;
                }
            } else if (uri.equals("")) {
                //params部分不为空
                if (appParam != null && !MDTextUtil.isEmpty(appParam.toString())) {
                    if (intent != null) {
                        intent.putExtra("appParam", appParam.toString());
                    }else{
                        return;
                    }
                }else{
                    return;
                }
            }
            // The built query URI replaces the bare uri only when appParam produced pairs.
            if (!MDTextUtil.isEmpty(sb.toString())) {
                uri = sb.toString();
            }
            //协议不为空
            if (!MDTextUtil.isEmpty(uri)) {
                //操作类型为空
                if (MDTextUtil.isEmpty(mimeType)) {
                    intent.setData(Uri.parse(uri));
                } else {//操作类型不为空
                    intent.setDataAndType(Uri.parse(uri), mimeType);
                }
            }
            // This replaces the launch intent's MAIN action with VIEW, so the data URI takes part
            // in resolving the target.
            intent.setAction(Intent.ACTION_VIEW);
            context.startActivity(intent);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static boolean isPackageInstalled(String packageName, Context context) {
        List<PackageInfo> packageInfos = context.getPackageManager().getInstalledPackages(0);
        for (int i = 0; i < packageInfos.size(); i++) {
            // Names are compared case-insensitively, so "Com.Example" matches "com.example".
            if (packageInfos.get(i).packageName.equalsIgnoreCase(packageName))
                return true;
        }
        return false;
    }

    public static void  launchOwnApp(Context context) {
        // Uses the host app's own launcher intent; the shown code does not handle a package
        // without one.
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        context.startActivity(intent);
    }
    public static String getSourceKey(){
        return sourceKey;
    }

}
