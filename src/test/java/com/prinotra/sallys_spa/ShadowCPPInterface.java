/*
 * Stands in for every native method of CPPInterface under Robolectric. Each call is appended to
 * the shared calls list in call order, as text with its arguments such as init(640, 480), and
 * tests compare against that text. The list is static and is never cleared here, so every test
 * clears it itself.
 */
package com.prinotra.sallys_spa;

import android.content.res.AssetManager;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Records what MainActivity and its views hand to the native game, in place of the native library.
 */
@Implements(CPPInterface.class)
public class ShadowCPPInterface {

    static final List<String> calls = new ArrayList<>();

    /**
     * Only the files path is recorded; the AssetManager is dropped.
     */
    @Implementation
    protected static void setAssets(AssetManager assetManager, String filesPath) { calls.add("setAssets(" + filesPath + ")"); }

    @Implementation
    protected static void setVersion(String version) { calls.add("setVersion(" + version + ")"); }

    @Implementation
    protected static void onPause() { calls.add("onPause()"); }

    @Implementation
    protected static void onResume() { calls.add("onResume()"); }

    @Implementation
    protected static void destroy() { calls.add("destroy()"); }

    @Implementation
    protected static void onNativeKeyboardFocusLost() { calls.add("onNativeKeyboardFocusLost()"); }

    @Implementation
    protected static void init(int width, int height) { calls.add("init(" + width + ", " + height + ")"); }

    @Implementation
    protected static void step() { calls.add("step()"); }

    /**
     * Floats print with a decimal point, so 5f shows as 5.0.
     */
    @Implementation
    protected static void touch(int action, int pointerId, float x, float y) { calls.add("touch(" + action + ", " + pointerId + ", " + x + ", " + y + ")"); }

    @Implementation
    protected static void onNativeKeyDown(int keyCode, int unicodeChar) { calls.add("onNativeKeyDown(" + keyCode + ", " + unicodeChar + ")"); }

    @Implementation
    protected static void onNativeKeyUp(int keyCode) { calls.add("onNativeKeyUp(" + keyCode + ")"); }
}
