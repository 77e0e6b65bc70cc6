package com.application.android.core.utils;

import java.text.DecimalFormat;
import java.util.List;

/**
 * Utility class for common operations with regards to string manipulation
 */
public class TextUtils {

    public static final String EMPTY = "";

    /**
     * Method to concatenate text with a specified delimiter
     * @param aDelim    The delimiter
     * @param aList     The list values
     * @return          The delimited string
     */
    public static String concat(List<String> aList, String aDelim) {
        if(aList == null) {
            return null;
        }

        // The result both starts and ends with the delimiter. For example, ["a","b"] with ","
        // gives ",a,b,", and an empty list gives ",".
        StringBuffer sb = new StringBuffer(aDelim);
        for (String token : aList) {
            sb.append( token );
            sb.append( aDelim );
        }

        return sb.toString();
    }

    /**
     * Method to concatenate text with a specified delimiter
     * @param aDelim    The delimiter
     * @param aList     The list values
     * @param aStart    The start index (inclusive)
     * @param aEnd      The end index (exclusive)
     * @return          The delimited string
     */
    public static String concat(List<String> aList, int aStart, int aEnd, String aDelim) {
        // subList throws IndexOutOfBoundsException for a bad range, and a null list throws
        // NullPointerException here rather than returning null.
        List<String> subset = aList.subList(aStart, aEnd);
        return TextUtils.concat(subset, aDelim);
    }

    /**
     * Method to check is the string supplied is empty
     * @param aCheck    The string to check
     * @return          The boolean result
     */
    public static boolean isEmpty(String aCheck) {
        // A string made only of whitespace counts as empty.
        return aCheck == null || aCheck.trim().length() == 0;
    }

    /**
     * Method to convert a number of bytes to a size in GB, MB or KB
     * with two decimals, or in bytes below one KB
     *
     * @param aBytes    The number of bytes
     * @return          The formatted string
     */
    public static String convertBytes(int aBytes) {
        int oneKb = 1024;
        int oneMb = oneKb * oneKb;
        // oneGb is 1073741824, which still fits in an int. Because int tops out near 2 GB, the GB
        // branch shows at most about "2.00 GB".
        int oneGb = oneMb * oneKb;

        // The decimal separator follows the default locale.
        DecimalFormat dc = new DecimalFormat("0.00");

        // x % unit != x holds once x has reached the unit. For example, 1536 % 1024 = 512, which
        // is not 1536, giving "1.50 KB". Values below 1024, such as 1000, give "1000 bytes".
        if (aBytes % oneGb != aBytes) {
            return dc.format(((double) aBytes / oneGb)) + " GB";
        } else if (aBytes % oneMb != aBytes) {
            return dc.format(((double) aBytes / oneMb)) + " MB";
        } else if (aBytes % oneKb != aBytes) {
            return dc.format(((double) aBytes / oneKb)) + " KB";
        } else {
            return (aBytes + " bytes");
        }
    }
}
