/*
 * Declares the static native entry points through which Java hands the C++ game its setup (assets,
 * version), lifecycle (pause, resume, destroy), surface size and per-frame step, and touch and key
 * input. Calling any of them before the library is loaded throws UnsatisfiedLinkError.
 */
package com.prinotra.sallys_spa;

import android.content.res.AssetManager;

/**
 * The JNI bridge to the C++ game in libnative-lib, which MainActivity loads in onCreate.
 */
public class CPPInterface {

    public static native void setAssets(AssetManager assetManager, String filesPath);

    public static native void setVersion(String version);

    public static native void onPause();

    public static native void onResume();

    public static native void destroy();

    public static native void onNativeKeyboardFocusLost();

    public static native void init(int width, int height);

    public static native void step();

    public static native void touch(int action, int pointerId, float x, float y);

    public static native void onNativeKeyDown(int keyCode, int unicodeChar);

    public static native void onNativeKeyUp(int keyCode);
}
