/*
 * A GLES 2 surface view whose renderer passes surface creation, size changes and each frame to its
 * Bridge on the GL thread. Touch and key input are copied into plain values on the UI thread and
 * queued to the GL thread with queueEvent, where the bridge receives them. Back is left to default
 * handling, which reaches the activity's onBackPressed. The view reports itself as a text editor
 * with a minimal input connection so that the soft keyboard can target it.
 */
package com.jalderix.lo;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.inputmethod.BaseInputConnection;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * The engine draws into this view's GLES 2 surface. Input is handed to the engine on the GL
 * thread.
 */
public class LoView extends GLSurfaceView {

    private final Bridge bridge;

    public LoView(Context context) {
        super(context);
        bridge = new Bridge(this);

        // The client version has to be set before setRenderer starts the GL thread.
        setEGLContextClientVersion(2);
        setRenderer(new Renderer() {
                public void onSurfaceCreated(GL10 gl, EGLConfig config) {
                    bridge.callInitOpenGL();
                }

                public void onSurfaceChanged(GL10 gl, int w, int h) {
                    bridge.callSizeChanged(w, h);
                }

                public void onDrawFrame(GL10 gl) {
                    bridge.callRepaint();
                }
            });

        setFocusable(true);
        setFocusableInTouchMode(true);
    }

    public Bridge getBridge() {
        return bridge;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Three values a pointer: id, x, y.
        final int count = event.getPointerCount();
        // Two pointers give six values in the order id0, x0, y0, id1, x1, y1.
        final double[] events = new double[count * 3];
        for (int i = 0; i < count; i++) {
            events[i * 3] = event.getPointerId(i);
            events[i * 3 + 1] = event.getX(i);
            events[i * 3 + 2] = event.getY(i);
        }
        // Everything is read from the event before queueing, because the MotionEvent may be reused
        // once this method returns.
        final int source = event.getSource();
        final int type = event.getActionMasked();

        queueEvent(new Runnable() {
                public void run() {
                    bridge.callTouchEvent(events, count, source, type);
                }
            });
        // Returning true consumes every touch, including types the engine ignores.
        return true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return super.onKeyDown(keyCode, event);
        }

        // getUnicodeChar is 0 for keys without a printable character, and those are passed with
        // null chars. Character.toChars also turns a code point above U+FFFF into its surrogate
        // pair.
        int c = event.getUnicodeChar();
        queueKeyDown(keyCode, event.getMetaState(), (c != 0) ? new String(Character.toChars(c)) : null);
        return true;
    }

    @Override
    public boolean onKeyMultiple(int keyCode, int repeatCount, KeyEvent event) {
        // A multiple-key event can carry a whole string in getCharacters, and it reaches the
        // engine as one key down with that string.
        queueKeyDown(keyCode, event.getMetaState(), event.getCharacters());
        return true;
    }

    private void queueKeyDown(final int keyCode, final int meta, final String chars) {
        queueEvent(new Runnable() {
                public void run() {
                    bridge.callKeyDown(keyCode, meta, chars);
                }
            });
    }

    @Override
    public boolean onCheckIsTextEditor() {
        return true;
    }

    @Override
    public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
        // Not a full editor, so committed text arrives as key events.
        return new BaseInputConnection(this, false);
    }
}
