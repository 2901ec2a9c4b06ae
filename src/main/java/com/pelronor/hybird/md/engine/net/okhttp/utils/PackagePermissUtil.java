/*
 * Filters the permissions listed for a given type in a Base64-encoded JSON build-config value down
 * to those that the app's own manifest requests. A lazily created singleton caches two things on
 * first use: the manifest's requested-permission list and the decoded type entries. Later calls
 * reuse both without reading either source again.
 */
package com.pelronor.hybird.md.engine.net.okhttp.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Base64;

import com.pelronor.hybird.md.engine.context.MDApplication;
import com.pelronor.hybird.md.engine.entity.PermissonParams;
import com.pelronor.hybird.md.engine.util.MDBuildConfigUtil;
import com.pelronor.hybird.md.engine.util.MDConstants;
import com.pelronor.hybird.md.engine.util.MDGsonUtil;
import com.pelronor.hybird.md.engine.util.MDTextUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PackagePermissUtil {
    /**
     * volatile lets the double-checked locking in ins() publish a fully built instance to other
     * threads.
     */
    static volatile PackagePermissUtil packageUtil;
    List<String> requestedPermiss;
    List<PermissonParams.permissonItem> select;

    public static PackagePermissUtil ins() {
        if (packageUtil == null) {
            synchronized (PackagePermissUtil.class) {
                if (packageUtil == null) {
                    packageUtil = new PackagePermissUtil();
                }
            }
        }

        return packageUtil;
    }

    /**
     * Reads the permissions declared by the running package. An empty or absent array becomes an
     * empty list, so later contains checks simply match nothing. If the package lookup throws, the
     * exception is printed and null is returned.
     */
    private List<String> getRequestedPermiss() {
        List<String> requestedPermiss = null;
        try {
            String[] permiss = MDApplication.getContext().getPackageManager().getPackageInfo(MDApplication.getContext().getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions;
            if (permiss != null && permiss.length > 0) {
                requestedPermiss = Arrays.asList(permiss);
            } else {
                requestedPermiss = new ArrayList<>();
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return requestedPermiss;
    }

    /**
     * Returns the manifest-declared permissions configured for type, in config order, keeping
     * duplicates across matching entries. Returns null when the config value is empty, and an
     * empty array when no entry matches.
     */
    public String[] getTypePermiss(String type, Context context) {
        if (requestedPermiss == null) {
            requestedPermiss = getRequestedPermiss();
        }

        List<String> permisses = new ArrayList<>();

        // Decoded once and cached in select, so later calls skip the build-config lookup and the
        // JSON parse.
        if (select == null) {
            String params = (String) MDBuildConfigUtil.getBuildConfigValue(context, MDConstants.PERMISSCONTENT);
            if (MDTextUtil.isEmpty(params)) {
                return null;
            }
            String json = new String(Base64.decode(params, Base64.DEFAULT));
            PermissonParams permissonParams = MDGsonUtil.getInstance().fromJson(json, PermissonParams.class);
            select = permissonParams.select;
        }
        for (PermissonParams.permissonItem item : select) {
            if (type.equals(item.type)) {
                // permissions is a comma-separated string, e.g. "a,b" with only b declared in the
                // manifest adds just b. Names are not trimmed, so a space after a comma keeps that
                // name from matching.
                List<String> list = Arrays.asList(item.permissions.split(","));
                for (String permiss : list) {
                    if (requestedPermiss.contains(permiss)) {
                        permisses.add(permiss);
                    }
                }
            }
        }

        return permisses.toArray(new String[permisses.size()]);
    }
}
