// Stand-in for livefront Bridge (com.livefront.bridge.Bridge): hands each target and its Bundle to the handler.
package com.livefront.bridge;

import android.content.Context;
import android.os.Bundle;

public class Bridge {
    private static SavedStateHandler sHandler;

    public static void initialize(Context context, SavedStateHandler handler) {
        sHandler = handler;
    }

    public static void restoreInstanceState(Object target, Bundle state) {
        sHandler.restoreInstanceState(target, state);
    }

    public static void saveInstanceState(Object target, Bundle state) {
        sHandler.saveInstanceState(target, state);
    }

    // The state stays in the target's own Bundle, so nothing is kept here to forget.
    public static void clear(Object target) {
    }
}
