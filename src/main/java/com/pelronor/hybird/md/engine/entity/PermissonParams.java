/*
 * Holds two lists of permission groups, select and unSelect. Each group gives a display name, a
 * type, a comma-separated permission string, hint text and an engine_control flag, and its field
 * names match the JSON keys in the example below.
 */
package com.pelronor.hybird.md.engine.entity;

import java.util.List;

public class PermissonParams {
    /**
     * unSelect : [{"name":"基础权限组","type":"dangerous","permissions":"android.permission.CAMERA,android.permission.READ_PHONE_STATE,android.permission.RECORD_AUDIO","hint_text":"使用"},{"name":"定位权限组","type":"dangerous","permissions":"android.permission.ACCESS_FINE_LOCATION,android.permission.ACCESS_COARSE_LOCATION","hint_text":"使用"}]
     * select : [{"name":"拍照权限组","type":"dangerous","permissions":"android.permission.CAMERA,android.permission.WRITE_EXTERNAL_STORAGE","hint_text":"上传相片"},{"name":"扫码权限组","type":"dangerous","permissions":"android.permission.CAMERA","hint_text":"扫一扫"},{"name":"MDWebview加载权限组","type":"dangerous","permissions":"android.permission.CAMERA,android.permission.WRITE_EXTERNAL_STORAGE,android.permission.READ_EXTERNAL_STORAGE,android.permission.ACCESS_FINE_LOCATION,android.permission.ACCESS_COARSE_LOCATION,com.android.launcher.permission.INSTALL_SHORTCUT","engine_control":false,"hint_text":"加载"},{"name":"修改文件权限组","type":"dangerous","permissions":"android.permission.WRITE_EXTERNAL_STORAGE,android.permission.READ_EXTERNAL_STORAGE","engine_control":false,"hint_text":"更新或下载"}]
     */

    public List<permissonItem> unSelect;
    /**
     * Both lists are plain public fields that stay null until assigned, so readers must check them
     * before iterating.
     */
    public List<permissonItem> select;

    public static class permissonItem {
        /**
         * name : 拍照权限组
         * type : dangerous
         * permissions : android.permission.CAMERA,android.permission.WRITE_EXTERNAL_STORAGE
         * hint_text : 上传相片
         * engine_control : false
         */

        public String name;
        public String type;
        /**
         * Kept as one comma-separated string such as
         * "android.permission.CAMERA,android.permission.WRITE_EXTERNAL_STORAGE", not as a list.
         */
        public String permissions;
        public String hint_text;
        /**
         * Primitive field, so a group without this key reads as false, like the first two select
         * entries in the example.
         */
        public boolean engine_control;
    }
}
