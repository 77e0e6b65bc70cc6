/*
 * Static helpers that depend on the running Android version: locating the external cache
 * directory, applying a platform theme by name, and writing text to the clipboard. The first two
 * use reflection, so a method or field absent on the device leads to a fallback or no change
 * rather than a link error. The clipboard helper branches on the SDK level instead.
 */
package com.application.android.core.utils;

import android.R;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

public abstract class ContextUtils {
    /**
     * Field names in android.R.style, meant as loadTheme's theme_name argument.
     */
    public static final String THEME_HOLO_LIGHT = "Theme_Holo_Light";
    public static final String THEME_HOLO_LIGHT_NOACTIONBAR = "Theme_Holo_Light_NoActionBar";
    public static final String THEME_HOLO_LIGHT_DIALOG = "Theme_Holo_Light_Dialog";
    private static final String LOG_TAG = ContextUtils.class.getSimpleName();

    public static File getExternalCacheDir(Context c) {
        java.io.File returnFile = null;

        try {
            // Looks the method up on the runtime class of the context. Any reflection error is
            // logged and handled by the fallback below.
            Method getExternalCacheDir = c.getClass().getMethod("getExternalCacheDir");
            Object result = getExternalCacheDir.invoke(c);
            if (result != null && result instanceof java.io.File) {
                returnFile = (java.io.File)result;
            }
        } catch (Exception e) {
            Log.e(LOG_TAG, "Error retrieving cache directory!", e);
        }

        // Fallback when the call failed or returned no File. It builds <external
        // storage>/Android/data/<package name>/cache.
        if (returnFile == null) {
            returnFile = new java.io.File(Environment.getExternalStorageDirectory(), "/Android/data/"+c.getPackageName()+"/cache");
        }

        return returnFile;
    }

    public static void loadTheme(Activity activity, String theme_name) {
        try {
            Class android_R_style_class = R.style.class;
            Field field_theme_holo = android_R_style_class.getField(theme_name);

            // setTheme is looked up by reflection on the activity's class and called with the int
            // value of the static R.style field.
            Method activity_setTheme = activity.getClass().getMethod("setTheme", new Class[] { int.class });
            activity_setTheme.invoke(activity, new Object[] { field_theme_holo.getInt(null) });
        } catch(Exception e) {
            // Theme not available: keep the current one
        }
    }

    /**
     * Copies {@code text} into the user's clipboard.
     * <p/>
     * This helper method acts as a setter method for the {@link android.content.ClipboardManager} or the
     * {@link android.text.ClipboardManager} depending on the users device.
     * @param c Context.
     * @param text to insert into the user's clipboard.
     */
    @SuppressLint("NewApi")
    public static void copyToClipboard(Context c, String text) {
        // Below Honeycomb only the text-based ClipboardManager exists, which takes a plain string.
        // Newer devices take a ClipData labelled "main clip".
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            android.text.ClipboardManager clipboard = (android.text.ClipboardManager) c.getSystemService(Context.CLIPBOARD_SERVICE);
            clipboard.setText(text);

        } else {
            android.content.ClipboardManager clipboard = (android.content.ClipboardManager) c.getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clip = ClipData.newPlainText("main clip", text);
            clipboard.setPrimaryClip(clip);
        }
    }
}
