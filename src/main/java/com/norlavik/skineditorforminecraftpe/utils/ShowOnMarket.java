package com.norlavik.skineditorforminecraftpe.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class ShowOnMarket {

    /** Opens the store page of the app with that package name. */
    public static void show(Context context, String pkg) {
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + pkg)));
    }
}
