/*
 * Wraps one Gson object for object-to-JSON conversion and adds two static helpers that move data
 * between org.json objects and hash maps. The Gson field is static but is assigned in the private
 * constructor, so fromJson and toJson depend on getInstance having run. jsonToMap and mapToJson do
 * not use Gson.
 */
package com.pelronor.hybird.md.engine.util;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 对gson常用方法的封装
 */
public class MDGsonUtil {

    //单例对象
    private static MDGsonUtil instance;

    //gson对象
    private static Gson gson;

    private MDGsonUtil() {
        gson = new GsonBuilder().create();
    }

    /**
     * 获得对象
     *
     * @return
     */
    public static MDGsonUtil getInstance() {
        // The null check runs again inside the class lock, so concurrent first callers still build
        // only one instance.
        if (instance == null) {
            synchronized (MDGsonUtil.class) {
                if (instance == null) {
                    instance = new MDGsonUtil();
                }
            }
        }
        return instance;
    }

    public <T> T fromJson(String json, Class<T> classOfT) {
        return gson.fromJson(json, classOfT);
    }

    public <T> T fromJson(String jsonStr, Type token) {
        return gson.fromJson(jsonStr, token);
    }

    public String toJson(Object object) {
        return gson.toJson(object);
    }

    /**
     * 将json转换成map，对象和列表以json字符串保存
     *
     * @param jsonString
     * @return
     */
    public static HashMap<String, String> jsonToMap(String jsonString) {

        HashMap<String, String> map = new HashMap<>();
        try {
            JSONObject objTemp = new JSONObject(jsonString);
            Iterator<?> it = objTemp.keys();
            // Flattens a single level: nested objects and arrays are kept as their JSON text,
            // strings are kept as they are, and other values go through String.valueOf. For
            // example, {"a":1,"b":{"c":2},"d":[1,2]} becomes a="1", b="{"c":2}", d="[1,2]".
            while (it.hasNext()) {
                String key = (String) it.next();
                Object value = objTemp.get(key);
                if (value instanceof JSONObject) {
                    //value是一个object
                    map.put(key, value.toString());
                } else if (value instanceof String) {
                    //value是一个String
                    map.put(key, (String) value);
                } else if (value instanceof JSONArray) {
                    //value是一个List
                    map.put(key, value.toString());
                } else {
                    //value是其它类型
                    map.put(key, String.valueOf(value));
                }
            }
        } catch (Exception e) {
            // Malformed input is only logged, so the caller gets an empty map or the entries read
            // before the failure.
            e.printStackTrace();
        }

        return map;
    }

    /**
     * 将map转换成jsonObject
     *
     * @param hashMap
     * @return
     */
    public static JSONObject mapToJson(HashMap<String, Object> hashMap) {
        JSONObject object = new JSONObject();

        // A null map yields an empty JSONObject.
        if (hashMap != null) {
            Set<String> set = hashMap.keySet();

            try {
                for (String key : set) {
                    object.put(key, hashMap.get(key));
                }
            } catch (Exception e) {
                // If a put throws, the loop stops and the keys added so far remain in the result.
                e.printStackTrace();
            }
        }

        return object;

    }

}
