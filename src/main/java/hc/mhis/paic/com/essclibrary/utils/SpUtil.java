/*
 * Keeps values in the private preferences file essc_sp. Booleans are stored as booleans and
 * everything else as its String.valueOf text, so an Integer 5 reads back as the String "5". get
 * picks the getter from the default's type, and reading a key stored as a boolean with a
 * non-Boolean default throws ClassCastException.
 */
package hc.mhis.paic.com.essclibrary.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SDK 的本地设置
 */
public class SpUtil {

    private static final String NAME = "essc_sp";

    public static void put(Context context, String key, Object value) {
        SharedPreferences.Editor editor = context.getSharedPreferences(NAME, Context.MODE_PRIVATE).edit();
        if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else {
            editor.putString(key, String.valueOf(value));
        }
        editor.apply();
    }

    public static Object get(Context context, String key, Object defaultValue) {
        SharedPreferences sp = context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
        if (defaultValue instanceof Boolean) {
            return sp.getBoolean(key, (Boolean) defaultValue);
        }
        return sp.getString(key, defaultValue == null ? null : String.valueOf(defaultValue));
    }
}
