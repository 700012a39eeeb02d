/*
 * Saves int settings into the private "reader" SharedPreferences. The Context is found through
 * ActivityThread's current application, not from the caller. If there is no application, or the
 * synchronous commit returns false, the only effect is a log line naming the key.
 */
package com.example.wholeprocess.reader.base;

import android.content.Context;
import android.util.Log;

/**
 * QX 读写器库的设置，存在 SharedPreferences "reader" 里。
 * 调用方不传 Context，这里用进程的 Application（ActivityThread.currentApplication）。
 */
public class PreferenceUtil {
    private static final String NAME = "reader";

    public static void commitInt(String key, int value) {
        Context context = application();
        if (context == null
                || !context.getSharedPreferences(NAME, Context.MODE_PRIVATE).edit().putInt(key, value).commit()) {
            Log.i(NAME, key + " not saved");
        }
    }

    private static Context application() {
        try {
            // Reflection on a hidden framework class; any failure along the way gives null, and
            // commitInt handles null.
            return (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
        } catch (Exception e) {
            return null;
        }
    }
}
