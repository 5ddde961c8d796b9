package com.jalderix.lo;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;

/**
 * Shows and hides the soft keyboard for the engine's view. Both are posted to the UI thread, since
 * the engine calls from the GL thread.
 */
public class Keyboard {

    private final LoView view;

    public Keyboard(LoView view) {
        this.view = view;
    }

    public void show() {
        view.post(new Runnable() {
                public void run() {
                    view.requestFocus();
                    getInputMethodManager().showSoftInput(view, 0);
                }
            });
    }

    public void hide() {
        view.post(new Runnable() {
                public void run() {
                    getInputMethodManager().hideSoftInputFromWindow(view.getWindowToken(), 0);
                }
            });
    }

    private InputMethodManager getInputMethodManager() {
        return (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
    }
}
