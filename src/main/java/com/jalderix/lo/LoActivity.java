package com.jalderix.lo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.ViewTreeObserver;

/**
 * Hosts the engine's view and passes the activity's lifecycle to the bridge. Other apps are started
 * with showIntent, and their result goes to the listener waiting for it.
 */
public class LoActivity extends Activity {

    public interface IntentListener {
        void onActivityResult(int resultCode, Intent data);
    }

    private static final int INTENT_REQUEST = 1;

    private LoLayout layout;
    private LoView view;
    private boolean restored;
    private IntentListener intentListener;
    private final Rect visibleArea = new Rect();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        restored = savedInstanceState != null;

        layout = new LoLayout(this);
        view = new LoView(this);
        layout.addView(view);
        setContentView(layout);

        layout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                public void onGlobalLayout() {
                    Rect r = new Rect();
                    layout.getWindowVisibleDisplayFrame(r);
                    if (!r.equals(visibleArea)) {
                        visibleArea.set(r);
                        view.getBridge().callVisibleAreaChanged(r.left, r.top, r.width(), r.height());
                    }
                }
            });

        view.getBridge().callInit();
    }

    @Override
    protected void onPause() {
        super.onPause();
        view.getBridge().callPause();
        view.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        view.onResume();
        view.getBridge().callResume();
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        view.getBridge().callRestore();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        view.getBridge().callDestroy();
    }

    @Override
    public void onBackPressed() {
        // The engine decides what back does, so the activity is not finished here.
        view.queueEvent(new Runnable() {
                public void run() {
                    view.getBridge().callBackEvent();
                }
            });
    }

    public void showIntent(Intent intent, IntentListener listener) {
        intentListener = listener;
        startActivityForResult(intent, INTENT_REQUEST);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (intentListener != null) {
            IntentListener listener = intentListener;
            intentListener = null;
            listener.onActivityResult(resultCode, data);
        } else if (data != null && data.getData() != null) {
            // The activity was re-created while the other app was in front, so nobody waits for
            // the result. The URI is kept for the next pick to decode.
            getSharedPreferences("loApp", Context.MODE_PRIVATE).edit()
                .putString("restoreData", data.getData().toString()).apply();
        }
    }

    public boolean isRestored() {
        return restored;
    }

    public LoLayout getLayout() {
        return layout;
    }

    public LoView getView() {
        return view;
    }
}
