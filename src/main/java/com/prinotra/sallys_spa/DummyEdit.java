/*
 * Receives soft-keyboard input for the native game. Being focusable and reporting itself as a text
 * editor lets the input method attach to it, and every key press or release then reaches onKey,
 * which forwards the key through CPPInterface.
 */
package com.prinotra.sallys_spa;

import android.content.Context;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.BaseInputConnection;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;

/**
 * An invisible text editor that takes the soft keyboard's input and passes it to the native game
 * as raw key events.
 */
public class DummyEdit extends View implements View.OnKeyListener {

    public DummyEdit(Context context)
    {
        super(context);
        // Without focus in touch mode, requestFocus fails on a touch screen and no keys arrive.
        setFocusableInTouchMode(true);
        setFocusable(true);
        setOnKeyListener(this);
    }

    @Override
    public boolean onCheckIsTextEditor() {
        return true;
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            // A down also passes the key's Unicode character: for example, KEYCODE_A gives 29 and
            // 97. Keys with no character give 0.
            CPPInterface.onNativeKeyDown(keyCode, event.getUnicodeChar());
            return true;
        } else if (event.getAction() == KeyEvent.ACTION_UP) {
            CPPInterface.onNativeKeyUp(keyCode);
            return true;
        }
        // Other actions, such as ACTION_MULTIPLE, are left unhandled.
        return false;
    }

    // Not a full editor: committed text arrives as key events.
    @Override
    public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
        return new BaseInputConnection(this, false);
    }
}
