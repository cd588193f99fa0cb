/*
 * Bridge exposed to a WebView's JavaScript. Each @JavascriptInterface method passes its arguments
 * unchanged to the MyBlockClickListener given at construction. Since these calls run on the
 * JavaBridge thread and not on the main thread, listener code that touches views has to move that
 * work to the main thread.
 */
package com.norlavik.skineditorforminecraftpe.skineditornew;

import android.webkit.JavascriptInterface;

/**
 * The object the editor page calls as "Android". Calls arrive on the JavaBridge thread.
 */
public class ResourceInterface {
    private final MyBlockClickListener mListener;

    public ResourceInterface(MyBlockClickListener listener) {
        mListener = listener;
    }

    /**
     * One listener method for each bridge method, with the same name and parameters.
     */
    public interface MyBlockClickListener {
        void arrayOfPaint(String name, String newColor);

        void getBitmapFromSkin(String b64);

        void onClickBlock(String colorHex);

        void onClickItem(String name);

        void onTouchItem(String name);

        void onTouchEnd();

        void onLoaded(int progress);
    }

    @JavascriptInterface
    public void arrayOfPaint(String name, String newColor) {
        mListener.arrayOfPaint(name, newColor);
    }

    @JavascriptInterface
    public void getBitmapFromSkin(String b64) {
        mListener.getBitmapFromSkin(b64);
    }

    @JavascriptInterface
    public void onClickBlock(String colorHex) {
        mListener.onClickBlock(colorHex);
    }

    @JavascriptInterface
    public void onClickItem(String name) {
        mListener.onClickItem(name);
    }

    @JavascriptInterface
    public void onTouchItem(String name) {
        mListener.onTouchItem(name);
    }

    @JavascriptInterface
    public void onTouchEnd() {
        mListener.onTouchEnd();
    }

    @JavascriptInterface
    public void onLoaded(int progress) {
        // progress is passed on exactly as the page sends it; no range is checked here.
        mListener.onLoaded(progress);
    }
}
