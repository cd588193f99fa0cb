package com.norlavik.skineditorforminecraftpe.minecraftskinrender;

import android.app.ActivityManager;
import android.content.Context;

public class MinecraftUtils {
    static final String GAME_PACKAGE = "com.mojang.minecraftpe";

    /** Asks the system to end the game's background process, so it reads a new pack when started. */
    public static void killMinecraft(Context context) {
        ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).killBackgroundProcesses(GAME_PACKAGE);
    }
}
