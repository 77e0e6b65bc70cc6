/*
 * Small static array helpers and an SDK-level accessor.
 */
package com.application.android.core.utils;

import android.os.Build;

public class GeneralUtils {
    public static Object[] mergeArrays(Object[] a, Object[] b) {
        Object[] result = new Object[a.length + b.length];

        int i;
        for (i = 0; i < a.length; i++) {
            result[i] = a[i];
        }

        for (int j = 0; j < b.length; j++) {
            // After the first loop i equals a.length, so b follows a. For example, lengths 2 and 3
            // give a 5-slot array with b[0] at index 2.
            result[i+j] = b[j];
        }

        return result;
    }

    public static String [] StringArrayAppend(String [] list, String value) {
        String [] result = new String[list.length+1];

        for (int i = 0; i < list.length; i++) {
            result[i] = list[i];
        }
        // The new value takes the one extra slot at the end, so an empty list gives a one-element
        // array.
        result[list.length] = value;

        return result;
    }

    public static int getApiLevel() {
        return Build.VERSION.SDK_INT;
    }
}
