/*
 * Reads and writes one private SharedPreferences file through static methods that open it from the
 * Context stored by init, so init must run first. Whole objects are stored as Gson JSON under
 * their class name, and single values under caller keys, with the type picked from the value or
 * from the default. Writes use apply, so memory is updated at once and the file is written in the
 * background.
 */
package com.velviro.idea.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;

/**
 * SharedPreferences 读写。对象以类名为键，存为 Gson 生成的 JSON。
 */
public class SharedPreferencesHelper {

    private static final String FILE_NAME = "share_data";

    private static Context mContext;

    /**
     * 由 Application 调用一次
     */
    public static void init(Context context) {
        mContext = context.getApplicationContext();
    }

    private static SharedPreferences getSp() {
        return mContext.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    public static void saveObject(Object object) {
        // The key comes from getName, so a nested class uses the Outer$Inner form and two objects
        // of the same class overwrite each other.
        getSp().edit().putString(object.getClass().getName(), new Gson().toJson(object)).apply();
    }

    /**
     * @return 未保存过时为 null
     */
    public static <T> T getObject(Class<T> clazz) {
        String json = getSp().getString(clazz.getName(), null);
        return json == null ? null : new Gson().fromJson(json, clazz);
    }

    public static void removeObject(Class<?> clazz) {
        remove(clazz.getName());
    }

    /**
     * 按值的类型保存（String、Integer、Boolean、Float、Long，其他类型存其 toString()）
     */
    public static void put(String key, Object value) {
        SharedPreferences.Editor editor = getSp().edit();
        if (value instanceof String) {
            editor.putString(key, (String) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else {
            // Other types, such as Double, are kept as their toString() text and must be read back
            // with a String default.
            editor.putString(key, value.toString());
        }
        editor.apply();
    }

    /**
     * 按默认值的类型读取，未保存过时返回默认值
     */
    public static Object get(String key, Object defaultValue) {
        SharedPreferences sp = getSp();
        // The default's type must match the stored type, because a SharedPreferences getter throws
        // ClassCastException on a mismatch.
        if (defaultValue instanceof Integer) {
            return sp.getInt(key, (Integer) defaultValue);
        } else if (defaultValue instanceof Boolean) {
            return sp.getBoolean(key, (Boolean) defaultValue);
        } else if (defaultValue instanceof Float) {
            return sp.getFloat(key, (Float) defaultValue);
        } else if (defaultValue instanceof Long) {
            return sp.getLong(key, (Long) defaultValue);
        } else {
            return sp.getString(key, defaultValue == null ? null : defaultValue.toString());
        }
    }

    public static void remove(String key) {
        getSp().edit().remove(key).apply();
    }

    public static void clear() {
        getSp().edit().clear().apply();
    }
}
