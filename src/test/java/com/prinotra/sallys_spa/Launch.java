/*
 * Starts MainActivity through create, start and resume, and runs pending main-looper work. It then
 * prints the content view's class, whether the window is fullscreen and the sign-in state, and
 * tears the activity down. It asserts nothing, so it passes unless a step throws. Unlike
 * MainActivityTest, it binds no shadow for CPPInterface.
 */
package com.prinotra.sallys_spa;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.WindowManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/**
 * The start: Robolectric hosts MainActivity as a phone would. Run with mvn -B test -Dtest=Launch.
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {

    @Test
    public void start() {
        // Sends Log output to the console so the run can be read.
        ShadowLog.stream = System.out;
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class);
        MainActivity activity = controller.create().start().resume().get();
        // Posted work runs only once the paused main looper is idled.
        shadowOf(Looper.getMainLooper()).idle();

        View content = activity.findViewById(android.R.id.content);
        System.out.println("content view: " + ((android.view.ViewGroup) content).getChildAt(0).getClass().getName());
        System.out.println("fullscreen: " + ((activity.getWindow().getAttributes().flags
                & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0));
        System.out.println("signed in: " + MainActivity.isSignedIn());

        controller.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
