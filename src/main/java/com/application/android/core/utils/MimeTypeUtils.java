/*
 * Detects a file's MIME type and picks icons for files through a lazily created shared instance
 * that owns one Tika detector. getMimeType tries three sources in turn and stops at the first
 * non-null answer: the Android extension map, the JDK's name-based guess, and Tika's detection on
 * the file itself. getApplicationIcon feeds that type into a view Intent to find an installed
 * app's icon. getFileTypeIcon chooses a bundled drawable from the path's ending alone.
 */
package com.application.android.core.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.Log;
import android.webkit.MimeTypeMap;

import com.application.android.core.R;

import java.io.File;
import java.net.URLConnection;
import java.util.List;

import org.apache.tika.Tika;

/**
 * Helper class for utilities to detect file types (MIME) and return appropriate icons
 */
public class MimeTypeUtils {

    private static final String LOG_TAG = MimeTypeUtils.class.getSimpleName();

    /**
     * Created once in the constructor and reused for every detection that the two name-based
     * lookups cannot answer.
     */
    private Tika parser = null;

    private static MimeTypeUtils instance = null;

    private MimeTypeUtils() {
        parser = new Tika();
    }

    /**
     * Creates the instance on the first call and returns the same one afterwards, so the Tika
     * object is built only once.
     */
    public static MimeTypeUtils getInstance() {
        if (instance == null)
            instance = new MimeTypeUtils();

        return instance;
    }

    public String getMimeType(File aFile) {
        String resultValue = null;

        String extension = MimeTypeMap.getFileExtensionFromUrl(aFile.getAbsolutePath());
        if (extension != null) {
            MimeTypeMap mime = MimeTypeMap.getSingleton();
            resultValue = mime.getMimeTypeFromExtension(extension);
        }

        if (resultValue == null)
            resultValue = URLConnection.guessContentTypeFromName(aFile.getAbsolutePath());

        // Last resort: Tika inspects the file itself, so this step may read from storage. A
        // failure is logged and the method returns null.
        if (resultValue == null) {
            try {
                resultValue = parser.detect(aFile);
            } catch (Exception e) {
                Log.e(LOG_TAG, "Error detecting mime type!", e);
            }
        }

        return resultValue;
    }

    public Drawable getFileTypeIcon(Context aContext, String path) {
        Drawable returnValue = null;

        try {

            int drawableId = R.drawable.unknownfile;
            // "docx" does not end in "doc", so both endings are tested. The checks run in order,
            // the first match wins, and unknownfile is the default.
            if (path.endsWith("doc") || path.endsWith("docx")) {
                drawableId = R.drawable.wordfile;
            } else if (path.endsWith("xls") || path.endsWith("xlsx")) {
                drawableId = R.drawable.excelfile;
            } else if (path.endsWith("txt")) {
                drawableId = R.drawable.textfile;
            } else if (path.endsWith("pdf")) {
                drawableId = R.drawable.pdffile;
            }

            // Any exception here or above is logged and null is returned, so callers must handle a
            // missing icon.
            returnValue = aContext.getResources().getDrawable(drawableId);
        } catch (Exception e) {
            Log.e(LOG_TAG, "Error detecting mime type!", e);
        }

        return returnValue;
    }

    /**
     * Helper method to get an Android application's icon for a specified file/folder.
     *
     * @param  aFile The file which will be viewed
     * @return The application icon, else <code>null</code> if there is no application available
     */
    public Drawable getApplicationIcon(Context aContext, File aFile) {
        PackageManager pm = aContext.getPackageManager();

        String mimeType = getMimeType(aFile);

        Drawable returnValue = null;

        Intent viewIntent = new Intent(Intent.ACTION_VIEW);
        // setType() alone would clear the data URI, so both are set together
        viewIntent.setDataAndType(Uri.fromFile(aFile), mimeType);
        // Lists every activity that can view this file's URI and type. The loop keeps the icon of
        // the last entry, and the result is null when none match.
        List<ResolveInfo> applications = pm.queryIntentActivities(viewIntent, 0);
        for (ResolveInfo info: applications) {
            info.loadLabel(pm);
            returnValue = info.loadIcon(pm);
        }

        return returnValue;
    }
}
