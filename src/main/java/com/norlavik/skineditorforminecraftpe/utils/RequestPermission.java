package com.norlavik.skineditorforminecraftpe.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;

import androidx.core.app.ActivityCompat;

/**
 * Asks for the storage permission; the answer comes to the activity's
 * onRequestPermissionsResult with request code 1.
 */
public class RequestPermission {
    public static void setWriteExternalPermission(Context context) {
        ActivityCompat.requestPermissions((Activity) context,
                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
    }
}
