/*
 * Java side of the native "lo" library. It keeps the native handle that init returns and passes
 * view lifecycle, GL, touch, back and key events to native methods with that handle. It also gives
 * native code the Java helpers it may call, such as vibration, keyboard, intents, text rendering,
 * location and push notifications. Window changes are posted to the view's UI thread, and
 * callbacks into native code are queued on the view's GL thread.
 */
package com.jalderix.lo;

import android.app.Activity;
import android.graphics.Point;
import android.os.Build;
import android.view.Display;
import android.view.Window;
import android.view.WindowManager;

public class Bridge {

    private final LoView view;

    static {
        // Runs once when the class is first used, so liblo.so is loaded before any native method
        // is called.
        System.loadLibrary("lo");
    }

    /**
     * Native handle returned by init; 0 means there is no native instance.
     */
    private long ptr;

    private final Vibra vibra;
    private final Keyboard keyboard;
    private final IntentManager intentManager;
    private final TextViewRender textViewRender;

    public Bridge(LoView v) {
        ptr = 0;

        view = v;

        vibra = new Vibra(view.getContext());
        keyboard = new Keyboard(view);
        // The view's context must be a LoActivity, or construction fails with ClassCastException.
        intentManager = new IntentManager((LoActivity) view.getContext());
        textViewRender = new TextViewRender((LoActivity) view.getContext());
    }

    public void callInit() {
        // Must run before the other calls. Only pause, resume, restore, visibleAreaChanged and
        // async callbacks check for a 0 handle, which callDestroy sets again.
        ptr = init();
    }

    public void callDestroy() {
        destroy(ptr);
        // Zeroing the handle makes the checked calls and the queued callbacks skip the destroyed
        // instance.
        ptr = 0;
    }

    public void callInitOpenGL() {
        initOpenGL(ptr);
    }

    public void callSizeChanged(int w, int h) {
        sizeChanged(ptr, w, h);
    }

    public void callRepaint() {
        repaint(ptr);
    }

    /**
     * events holds count entries; what the numbers mean is decided by the native side.
     */
    public void callTouchEvent(double[] events, int count, int source, int eventType) {
        touchEvent(ptr, events, count, source, eventType);
    }

    public void callBackEvent() {
        backEvent(ptr);
    }

    public void callPause() {
        if (ptr != 0) {
            pause(ptr);
        }
    }

    public void callResume() {
        if (ptr != 0) {
            resume(ptr);
        }
    }

    public void callRestore() {
        if (ptr != 0) {
            restore(ptr);
        }
    }

    void callVisibleAreaChanged(int x, int y, int width, int height) {
        if (ptr != 0) {
            visibleAreaChanged(ptr, x, y, width, height);
        }
    }

    void callKeyDown(int keycode, int meta, String chars) {
        keyDown(ptr, keycode, meta, chars);
    }

    public void setRenderMode(int mode) {
        view.setRenderMode(mode);
    }

    public void requestRender() {
        view.requestRender();
    }

        public Vibra getVibra() {
        return vibra;
        }

        public LocationWrapper getLocationWrapper() {
        // A new LocationWrapper is made on every call, not cached like the other helpers.
        return new LocationWrapper(view.getContext());
    }

        public TextViewRender getTextViewRender() {
            return textViewRender;
        }

    public Keyboard getKeyboard() {
        return keyboard;
    }

    public IntentManager getIntentManager() {
        return intentManager;
    }

    public PushNotifications getNotifications() {
        // The shared PushNotifications instance, not one owned by this bridge.
        return PushNotifications.getInstance();
    }

    public void setFullscreen(final boolean enable) {
        // post runs the window change on the view's UI thread, so callers on other threads, such
        // as the GL thread, can use it.
        view.post(new Runnable() {
                public void run() {
                    Window w = ((Activity) view.getContext()).getWindow();
                    if (enable) {
                        w.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                    } else {
                        w.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                    }
                }
            });
    }

    public void setOrientation(final int orientation) {
        view.post(new Runnable() {
                public void run() {
                    ((Activity) view.getContext()).setRequestedOrientation(orientation);
                }
            });
    }

    public int[] getScreenSize() {
        int[] dims = new int[2];

        Display display = ((Activity) view.getContext()).getWindowManager().getDefaultDisplay();
        Point size = new Point();
        // Display.getSize exists only from HONEYCOMB_MR2; older versions use getWidth and
        // getHeight instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            display.getSize(size);
        } else {
            size.x = display.getWidth();
            size.y = display.getHeight();
        }

        dims[0] = size.x;
        dims[1] = size.y;
        return dims;
    }

    public int[] isRestored() {
        int[] arr = new int[1];
        // Returned as a one-element array, 1 if the activity reports it was restored and 0 if not.
        arr[0] = getActivity().isRestored()?1:0;
        return(arr);
    }

    public LoView getView() {
        return view;
    }

    public LoActivity getActivity() {
        return (LoActivity)view.getContext();
    }

    // The callback is queued to the view's GL thread and skipped once the native side is gone.

    public void beginAsyncCallback(final int id, final Object[] params) {
        view.queueEvent(new Runnable() {
                public void run() {
                    // ptr is read when the event runs, not when it was queued, so a destroy that
                    // happens in between still blocks the call.
                    if (ptr != 0) {
                        callback(ptr, id, params);
                    }
                }
            });
    }

    native void callback(long ptr, int id, Object[] params);

    native long init();
    native void destroy(long ptr);
    native void initOpenGL(long ptr);
    native void sizeChanged(long ptr, int w, int h);
    native void repaint(long ptr);
    native void touchEvent(long ptr, double[] touches, int count, int source, int eventType);
    native void backEvent(long ptr);
    native void pause(long ptr);
    native void resume(long ptr);
    native void restore(long ptr);
    native void visibleAreaChanged(long ptr, int x, int y, int w, int h);
    native void keyDown(long ptr, int keycode, int meta, String chars);
}
