/*
 * Runs the game's render loop. As its own renderer, it passes each new surface size to
 * CPPInterface.init and each frame to CPPInterface.step on the GL thread, while touches from the
 * UI thread go to CPPInterface.touch. A size change also wakes every thread waiting on the
 * MainActivity instance.
 */
package com.prinotra.sallys_spa;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.view.MotionEvent;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * The game view: an OpenGL ES 2 surface that is its own renderer and hands sizes, frames and
 * touches to the native game.
 */
public class GL2View extends GLSurfaceView implements GLSurfaceView.Renderer {

    public GL2View(Context context)
    {
        super(context);
        // The version must be set before setRenderer, which GLSurfaceView accepts only once.
        setEGLContextClientVersion(2);
        setRenderer(this);
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        CPPInterface.init(width, height);

        // sendCommand waits on the activity until the view has the size of the requested mode.
        MainActivity context = MainActivity.getContext();
        // notifyAll must hold the activity's monitor, or it throws IllegalMonitorStateException.
        synchronized (context) {
            context.notifyAll();
        }
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        CPPInterface.step();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_MOVE) {
            // A move event carries every pointer that is down.
            for (int i = 0; i < event.getPointerCount(); i++) {
                CPPInterface.touch(action, event.getPointerId(i), event.getX(i), event.getY(i));
            }
        } else {
            // Down and up events concern only the pointer at the action index, for example a
            // second finger's ACTION_POINTER_DOWN.
            int i = event.getActionIndex();
            CPPInterface.touch(action, event.getPointerId(i), event.getX(i), event.getY(i));
        }
        return true;
    }
}
